/*
 * Gives a tile set's width, its height, and whether it counts as oversized.
 */
package net.dalmedex.industry.walls.tiles;

public interface GenericTileSet {
    boolean isOversizedTileSet();

    float getWidth();

    float getHeight();
}
