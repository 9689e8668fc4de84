/*
 * Previews a wire path while a point is picked. On each mouse move it appends the mouse point to a
 * copy of the stored points. BasicExtension then reduces that list to valid wire points, which are
 * drawn as consecutive segments. Finally the last valid point is joined straight to the mouse.
 */
package net.lanmerex.appviews.pointrenders;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicExtension;

/**
 * This draws the valid wire lines from a list of points up to a mouse point3f.
 */
public class PolyLinePointRenderer implements PointRenderer
{
    private List<Point3f> points;
    private Color lineColor;
  
    public PolyLinePointRenderer(List<Point3f> points, Color lineColor)
    {
        this.points = points;
        this.lineColor = lineColor;
    }

    public void mouseMoved(Point3f point, PlanCanvas canvas)
    {
        // A fresh list is used on each move so that the stored points never gain the mouse point.
        List<Point3f> linkedPoints = new LinkedList<Point3f>();
        linkedPoints.addAll(points);
        linkedPoints.add(point);

        List <Point3f> tempPoints = BasicExtension.calculateValidWirePoints(linkedPoints);
        // With n valid points this draws n - 1 segments, for example 2 segments for 3 points.
        for(int pp = 0; pp < tempPoints.size() - 1; pp++)
        {
            Point3f p1 = tempPoints.get(pp);
            Point3f p2 = tempPoints.get(pp + 1);
            canvas.drawLine(p1, p2, lineColor);
        }

        // If the valid list comes back empty, get(size - 1) throws.
        canvas.drawLine(tempPoints.get(tempPoints.size()-1), point, lineColor);
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public Point3f getModifiedPoint3f()
    {
        return null;
    }
}
