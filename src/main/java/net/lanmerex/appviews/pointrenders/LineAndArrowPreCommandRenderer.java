/*
 * Extends the line preview so that the point-of-view vector ends in a filled triangular arrowhead.
 */
package net.lanmerex.appviews.pointrenders;

import java.awt.Color;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

/**
 * Draws the line and its point of view vector with an arrow head at the end of the vector.
 */
public class LineAndArrowPreCommandRenderer extends LinePreCommandRenderer
{

    public LineAndArrowPreCommandRenderer(Point3f one, Point3f two, boolean drawPointOfViewVector) {
        super(one, two, drawPointOfViewVector);
    }

    @Override
    protected void drawExtraStuff(PlanCanvas canvas, Point3f point, Point3f vector, Color color)
    {
        // Keeps whatever the parent draws before the arrowhead is added.
        super.drawExtraStuff(canvas, point, vector, color);
        float angle = MathUtilities.calculateRotation(point, vector);
        float arrowLength = 2.5f;
        // The base corners sit 2.5 units from the vector's end at the angle plus or minus 90
        // degrees, and the tip sits 5 units along the angle, so the arrowhead is 5 wide and 5
        // long.
        Point3f left = MathUtilities.calculateNextPoint(angle - (float) Math.PI/2, arrowLength, vector);
        Point3f right = MathUtilities.calculateNextPoint(angle + (float) Math.PI/2, arrowLength, vector);
        Point3f top = MathUtilities.calculateNextPoint(angle, arrowLength * 2, vector );
        canvas.drawPolygon(color, top, left, right);

    }

}
