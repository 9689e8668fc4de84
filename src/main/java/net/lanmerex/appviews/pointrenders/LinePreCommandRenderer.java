package net.lanmerex.appviews.pointrenders;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.utilities.MathUtilities;

/**
 * This is a generic render used by all the pre command rendering of lines
 *
 */
public class LinePreCommandRenderer implements PointRenderer
{
    Point3f one;
    Point3f two;
    /**
     * The constructor always overwrites this default.
     */
    boolean drawPointOfViewVector = false;

    public LinePreCommandRenderer(Point3f one, Point3f two, boolean drawPointOfViewVector)
    {
        this.one = one;
        this.two = two;
        this.drawPointOfViewVector = drawPointOfViewVector;
    }

    /**
     * Draws the line and, if enabled, the point of view vector on the side of the mouse
     * @param mousePoint3f the point of the mouse
     * @param canvas the screen that handles the lines and draws them to the user
     */
    public void mouseMoved(Point3f mousePoint3f, PlanCanvas canvas)
    {
        canvas.drawLine(one, two, Color.BLACK);
        if (drawPointOfViewVector)
        {
            // 2D cross product of (two - one) and (mouse - one); its sign tells which side of the
            // line the mouse is on. For example, one=(0,0), two=(1,0) and mouse=(0,1) give 1*1 -
            // 0*0 = 1, which is positive.
            float halfPlane = ((two.x - one.x) * (mousePoint3f.y - one.y) - (two.y - one.y) * (mousePoint3f.x - one.x));
            Point3f start = null;
            Point3f finish = null;
            Point3f mid = MathUtilities.calculateMidpoint(one, two);

            // A mouse exactly on the line (zero) takes the else branch.
            if (halfPlane > 0)
            {
                start = mid;
                // The normal from mid toward two points to the opposite side from the normal
                // toward one. Normalizing first makes the 10 an actual length.
                Vector3f vector2 = MathUtilities.calculateNormalFromPoints(mid, two);
                vector2.normalize();
                finish = MathUtilities.calculateNextPoint(vector2, 10f, mid);
                canvas.drawLine(start, finish, Color.BLACK);
            }
            else
            {
                start = mid;
                Vector3f vector1 = MathUtilities.calculateNormalFromPoints(mid, one);
                vector1.normalize();
                finish = MathUtilities.calculateNextPoint(vector1, 10f, mid);
                canvas.drawLine(start, finish, Color.BLACK);
            }

            // Both branches set start and finish, so subclasses never get nulls here.
            drawExtraStuff(canvas, start, finish, Color.BLACK);
        }
    }

    /**
     * Lets subclasses draw more on top of the point of view vector
     * @param canvas the canvas the line is drawn to
     * @param start the start of the vector
     * @param finish the end of the vector
     * @param color the color of the lines
     */
    protected void drawExtraStuff(PlanCanvas canvas, Point3f start, Point3f finish, Color color) {
    }

    public void keyPressed(KeyEvent e)
    {

    }

    public Point3f getModifiedPoint3f()
    {
        return null;
    }
}
