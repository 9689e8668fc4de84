/*
 * Declares getters for a sheet entity and a parent AbstractWallSet.
 */
package net.lanmerex.icelib.generic;

import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.industry.walls.AbstractWallSet;

public interface GenericFramelessPanel {

    public TypeableEntity getSheet();

    public AbstractWallSet getParentWall();
}
