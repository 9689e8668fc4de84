/*
 * Point3f with an orientation flag that picks its sort axis: points whose x and y both match
 * within 0.001 compare equal, otherwise a vertical point orders by y and a horizontal one by x.
 * Only the receiver's flag is used; z is ignored.
 */
package com.dalmedex.icebox.icecore.gridtool;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

public class GridPoint extends Point3f implements Comparable<GridPoint>
{
    private boolean vertical = false;

    public GridPoint(Point3f inPoint, boolean inVertical)
    {
        super(inPoint);
        vertical = inVertical;
    }

    @Override
    public int compareTo(GridPoint in)
    {
        if (MathUtilities.isSameFloat(this.y, in.y, 0.001f) && MathUtilities.isSameFloat(this.x, in.x, 0.001f))
        {
            return 0;
        }
        else if (vertical == true)
        {
            return Float.compare(this.y, in.y);
        }

        return Float.compare(this.x, in.x);
    }
}
