/*
 * Draws crosshair guides from a fixed point: one vertical and one horizontal line, each running to
 * the screen edge on the side where the mouse is. The edges come from the canvas's world-space
 * corner points, which are read again on every move, so the guides follow panning and zooming.
 */
package net.lanmerex.appviews.pointrenders;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.vecmath.Point3f;

/**
 * Draws a vertical and a horizontal line from the point to the screen edges on the side of the mouse.
 */
public class QuadrantPointRenderer implements PointRenderer
{
    private Point3f point;
    private Color color;

    public QuadrantPointRenderer(Point3f point, Color color){
        this.point = point;
        this.color = color;
    }
    public void mouseMoved(Point3f mousePoint3f, PlanCanvas canvas){

        canvas.drawLine(point, getVerticalPoint(mousePoint3f, canvas), color);
        canvas.drawLine(point, getHorizontalPoint(mousePoint3f, canvas), color);
    }

    /**
     * A mouse y greater than the point's takes the top-left corner's y, and otherwise the
     * bottom-right's. For example, a point at (5,5) with the mouse at (8,9) gives a line to (5,
     * top) and one to (right, 5).
     */
    private Point3f getVerticalPoint(Point3f mousePoint3f, PlanCanvas canvas)
    {
        // z is always 0 here, whatever the stored point's z is.
        Point3f charPoint = new Point3f(point.x, 0, 0);
        if(mousePoint3f.y > point.y)
            charPoint.y = canvas.getTopLeftScreenWorld().y;
        else
            charPoint.y = canvas.getBottomRightScreenWorld().y;

        return charPoint;
    }

    private Point3f getHorizontalPoint(Point3f mousePoint3f, PlanCanvas canvas)
    {
        Point3f charPoint = new Point3f(0, point.y, 0);
        if(mousePoint3f.x > point.x)
            charPoint.x = canvas.getBottomRightScreenWorld().x;
        else
            charPoint.x = canvas.getTopLeftScreenWorld().x;

        return charPoint;
    }

    public void keyPressed(KeyEvent e)
    {

    }

    public Point3f getModifiedPoint3f()
    {
        return null;
    }
}
