/*
 * Declares a side tile group that returns all its generic tiles as a Vector.
 */
package net.dalmedex.industry.walls.extrusions;

import java.util.Vector;

import net.dalmedex.industry.walls.tiles.GenericTile;

public interface GenericSideTileGroup
{
    public Vector<GenericTile> getAllGenericTiles();
}
