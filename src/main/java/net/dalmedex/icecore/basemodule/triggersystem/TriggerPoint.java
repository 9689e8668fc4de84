/*
 * A trigger fixed at a single 3D location, matched against lines, points and cubes through
 * MathUtilities with fixed tolerances.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.utilities.MathUtilities;

public class TriggerPoint extends Trigger {
    private Point3f location;

    public TriggerPoint(String id, Float rotation, Point3f location, TriggerUser user) {
        super(id, rotation, user);
        this.location = location;
    }

    private Point3f getLocaction() {
        return location;
    }

    @Override
    public boolean matchesLine(Point3f lineStart, Point3f lineEnd, boolean compare2D, TriggerUser sender) {
        // The tolerance here is 0.01, tighter than the 0.25 used for point matches.
        return MathUtilities.isPointOnLine(lineStart, lineEnd, getLocaction(), compare2D, 0.01F);
    }

    @Override
    public boolean matchesPoint(Point3f point, boolean compare2D) {
        // When compare2D is set the XY comparison is used; otherwise the full point comparison is
        // used. Both use a tolerance of 0.25.
        if (compare2D)
            return MathUtilities.isSamePointXY(point, getLocaction(), 0.25F);
        return MathUtilities.isSamePoint(point, getLocaction(), 0.25F);
    }

    @Override
    public boolean matchesCube(BoundingCube cube, boolean compare2D) {
        // The compare2D flag plays no part here; only the cube's own intersect test decides.
        return cube.intersect(getLocaction());
    }

    @Override
    public boolean equalsTrigger(TriggerInterface other) {
        if (other instanceof TriggerPoint) {
            TriggerPoint otherPoint = (TriggerPoint) other;

            // The location must agree within 0.01 before the base class compares the remaining
            // fields. A trigger that is not a TriggerPoint never counts as equal.
            if (!MathUtilities.isSamePoint(location, otherPoint.location, 0.01F))
                return false;

            return super.equalsTrigger(other);
        }
        return false;
    }

    @Override
    public String toString() {
        return getID() + "\t@" + getLocaction() + super.toString();
    }
}
