/*
 * Draws a live wire preview as a quadratic curve between two stored points. setPreviewPoints must
 * run first, and realTimeDraw draws nothing until both points are non-null. The points and the
 * curve object are static, so every caller shares a single preview.
 */
package net.dalmedex.industry.walls.electrical;

import java.awt.Graphics2D;
import java.awt.geom.QuadCurve2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

public class WireUtilities
{
    private static Point3f previewPoint1;
    private static Point3f previewPoint2;
    
    private static QuadCurve2D.Float wirePreviewPath = new QuadCurve2D.Float();
    
    public static void setPreviewPoints(Point3f point1, Point3f point2)
    {
        // The points are stored by reference, not copied.
        previewPoint1 = point1;
        previewPoint2 = point2;
    }
    
    
    public static void realTimeDraw(Graphics2D gr2d, Transform3D toISOTransform, Point3f basePoint)
    {
        if(previewPoint1 != null && previewPoint2 != null)
        {
            // The points are copied because Transform3D.transform(Point3f) changes its argument in
            // place; transforming the stored points directly would shift them on every redraw.
            Point3f p1 = new Point3f(previewPoint1);
            Point3f p2 = new Point3f(previewPoint2);
            
            // The control point comes from basePoint and its offset from the midpoint of p1 and
            // p2, so the curve's bend follows where basePoint lies.
            Point3f coP1 = MathUtilities.getPoint3fSubtract(basePoint, MathUtilities.calculateMidpoint(p1, p2));
            Point3f coP2 = MathUtilities.getPoint3fAdd(new Point3f(basePoint), coP1);
            
            toISOTransform.transform(p1);
            toISOTransform.transform(p2);
            toISOTransform.transform(coP2);
            
            // Only x and y of the transformed points are used, so z is dropped; the curve starts
            // at p1, ends at p2 and bends toward coP2.
            wirePreviewPath.setCurve(p1.x, p1.y, coP2.x, coP2.y, p2.x, p2.y);
            
            gr2d.draw(wirePreviewPath);
        }
    }
}
