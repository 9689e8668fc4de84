/*
 * Declares an empty marker type for tile edges that requires no methods.
 */
package net.dalmedex.industry.walls.tiles;

public interface GenericTileEdge {
}
