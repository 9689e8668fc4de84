/*
 * Contract for the tile group on one panel side. It runs clean-up passes on its tiles and looks
 * tiles up by inner extrusion set, by height and by position. It offers several views of the
 * tiles: a raw iterator, a Vector and a sorted array. It links to its side group and, through
 * PanelChildrentInterface, to its parent panel.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicInnerExtrusionSet;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;

public interface TileGroupInterface extends TransformableInterface,
		PanelChildrentInterface {
	public void deleteReferenceExtrusion();

	public void fixTile();

	public void removeDuplicateTile();

	public void validateTiles();

	public void resizeTiles();

	public void setAllTileChildrenModified();

	public int getSide();

	public void fixTileMissingEdge();

	public SideGroupInterface getSideGroup();

	public TileInterface findTile(BasicInnerExtrusionSet extrusionSet,
			boolean b);

	public boolean hasSameFabricFinish(TileGroupInterface anotherTileGroup);

	/**
	 * Returns a raw Iterator, so callers must cast each element.
	 */
	public Iterator getChildren();

	public void saveReferenceForTiles();

	public TileInterface getFirstTile();

	public Vector<TileInterface> getAllTiles();

	public int getPosition(TileInterface tile);

	public boolean hasGlassTile();

	/**
	 * Takes a height, a point, an ILineInterface and an isFrame flag, and returns one tile.
	 */
	public TileInterface getTileAtHeight(float height, Point3f point, ILineInterface line, boolean isFrame);

	public TileInterface findLeftOrRightTile(
			BasicInnerExtrusionSet basicInnerExtrusionSet, boolean left);

	public Vector<TileInterface> findAllTopOrBottomTile(BasicInnerExtrusionSet set, boolean top);

	public Vector<TileInterface> findAllLeftOrRightTile(BasicInnerExtrusionSet set, boolean left);

	public TileInterface[] getSortedTiles();
}
