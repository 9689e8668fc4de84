/*
 * Contract for a veneer tile set on one panel side. It holds a species and a side, a still-needed
 * flag and a validity check, and updates its attributes from the panel's full tile list.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import java.util.Vector;

import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;

public interface VeneerTileSetInterface  extends TypeableInterface
{

	int getSide();

	void setStillNeeded(boolean stillNeeded);

	void setVeneerSpecies(String sourceVeneerSpecies);

	void setSide(int side);

	void modifyVeneerTileSetAttributes(Vector<TileInterface> allTiles);

	boolean isStillNeeded();

	boolean hasSameVeneerSpecies(String species);

	boolean isValid();
}
