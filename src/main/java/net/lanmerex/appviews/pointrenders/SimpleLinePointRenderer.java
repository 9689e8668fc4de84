/*
 * Previews a line from a fixed first point to the mouse. With ortho snap on, each move asks
 * OrthoSnapper, using the current ortho angle, for a snap point. That point is used only when it
 * lies within ILine's snap range of the mouse. The snapped end is drawn instead of the mouse point
 * and is offered as the modified point.
 */
package net.lanmerex.appviews.pointrenders;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.OrthoSnapper;

public class SimpleLinePointRenderer implements PointRenderer
{
    private Point3f pointOne;
    boolean isOrthoSnap = false;
    Point3f pointToSnapTo = null;

    public SimpleLinePointRenderer(Point3f pointOne){
        this.pointOne = pointOne;
    }

    public SimpleLinePointRenderer(Point3f  pointOne, boolean isOrthoSnap)
    {
        this.pointOne = pointOne;
        this.isOrthoSnap = isOrthoSnap;
    }

    public void mouseMoved(Point3f mousePoint, PlanCanvas canvas){
        // pointToSnapTo is refreshed only while snapping is on, so setOrthoSnap(false) must clear
        // it to stop a stale snap being drawn.
        if (isOrthoSnap)
            pointToSnapTo = calculateSnap(pointOne, mousePoint);
        
        if (pointToSnapTo != null)
            canvas.drawLine(pointOne, pointToSnapTo, Color.BLACK);
        else
            canvas.drawLine(pointOne, mousePoint, Color.BLACK);
    }

    private Point3f calculateSnap(Point3f floatStart, Point3f floatEnd)
    {
        // The range starts at the largest float, so the test below fails whenever no snap point
        // was found.
        float range = Float.MAX_VALUE;
        Point3f lockPoint = null;
        if (floatStart != null && floatEnd != null)
        {
            OrthoSnapper orthoSnapper = new OrthoSnapper(IceBoxMainPanel.getOrthoAngle());
            Float newAngle = orthoSnapper.calculateSnap(floatStart, floatEnd);
            if (newAngle != null)
            {
                lockPoint = orthoSnapper.getSnapPoint(floatStart, floatEnd, newAngle);
                // The snap holds only if the snap point is strictly closer to the mouse than
                // ILine.iLineSnapRange.
                range = lockPoint.distance(floatEnd);
            }
        }
        if (lockPoint != null && range < ILine.iLineSnapRange)
            return new Point3f(lockPoint);
        else
            return null;
    }

    public void keyPressed(KeyEvent e)
    {

    }

    public boolean isOrthoSnap()
    {
        return isOrthoSnap;
    }

    public void setOrthoSnap(boolean orthoSnap)
    {
        isOrthoSnap = orthoSnap;
        if (!orthoSnap)
            pointToSnapTo = null;
    }

    /**
     * Returns the last snap point, or null when snapping is off or the mouse was out of range.
     */
    public Point3f getModifiedPoint3f()
    {
        return pointToSnapTo;
    }
}
