/*
 * Accepts GenericTile instances and casts them; get does no check of its own, so test with matches
 * first, which rejects null.
 */
package net.dalmedex.industry.walls.tiles;

import net.lanmerex.utilities.TypeFilter;

/**
 * A positive type filter for Generic Tiles.
 */
public class GenericTileFilter implements TypeFilter<GenericTile> {

    @Override
    public boolean matches(Object object) {
        return (object instanceof GenericTile);
    }

    @Override
    public GenericTile get(Object object) {
        return (GenericTile) object;
    }
}
