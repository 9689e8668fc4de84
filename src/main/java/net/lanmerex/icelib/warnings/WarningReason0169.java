/*
 * Inspects an intersection's sub-walls and returns a notification numbered 169 when any of them
 * ends at a smaller x than it starts, or null when none does. Because it extends
 * WarningDefinition, it reports by returning a notification from checkCriteria instead of adding a
 * warning to the entity.
 */
package net.lanmerex.icelib.warnings;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.warnings.underwood.WarningDefinition;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractSubWall;

public class WarningReason0169 extends WarningDefinition
{
    private static final int WARNING_ID = 169;

    public WarningLevel getWarningLevel()
    {
        return WarningReason.UNDEFINED;
    }

    public int getWarningNumber()
    {
        return WARNING_ID;
    }
  
    protected String getWarningName()
    {
        return "Overlapping SubWall at Intersection";
    }

    protected WarningNotification checkCriteria(IceEntity entity)
    {
        boolean needToShow = false;
        // The cast requires the entity to be an AbstractIntersection; any other type throws
        // ClassCastException.
        AbstractIntersection intersection = (AbstractIntersection)entity;
        Iterable<AbstractSubWall> subWalls = intersection.getSubWallsFromArms();
        // a sub wall ending before its start overlaps its neighbours
        for (AbstractSubWall wall : subWalls)
        {
            Point3f sp = wall.getStartPoint();
            Point3f ep = wall.getEndPoint();
            // Only x is compared, so a wall running from x=5 to x=2 sets the flag, while one from
            // 2 to 5, or one reversed only in y or z, does not. The loop keeps going after a
            // match, but one match is enough.
            if (ep.x < sp.x)
            {
                needToShow = true;
            }
        }
        if (needToShow)
        {
            String msg = "An invalid intersection condition is causing overlapping subwalls and/or segments";
            // The same text fills both descriptions, and a single notification covers all the
            // offending walls.
            return new WarningNotification(this, msg, msg);
        }
        return null;
    }
}
