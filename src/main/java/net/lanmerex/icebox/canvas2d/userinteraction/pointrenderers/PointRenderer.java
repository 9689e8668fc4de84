package net.lanmerex.icebox.canvas2d.userinteraction.pointrenderers;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

/**
 * 
 * Context: This class will render to the screen a graphic based upon
 * a point.
 *
 */
public abstract class PointRenderer{
	
	/**
	 * Renders to the screen
	 * 
	 * @param point3f - the point
	 * @param graphics2d - the graphics to draw on
	 * @param viewTransform - the transformation used to translate from world coordinates to screen coordinates
	 */
	public abstract void update(Point3f point3f, Graphics2D graphics2d, Transform3D viewTransform);
	
	/**
	 * Draws the four edges of a rectangle from two opposite corners. The rectangle is axis-aligned
	 * in world coordinates.
	 */
	public void drawBox(Point3f topLeft, Point3f bottomRight, Graphics2D graphics2d, Transform3D viewTransform, Color color){
		Point3f[] pointsToDraw = calculateRectBounds(topLeft, bottomRight);
		drawLine(pointsToDraw[0], pointsToDraw[1], graphics2d, viewTransform, color);
		drawLine(pointsToDraw[1], pointsToDraw[2], graphics2d, viewTransform, color);
		drawLine(pointsToDraw[2], pointsToDraw[3], graphics2d, viewTransform, color);
		drawLine(pointsToDraw[3], pointsToDraw[0], graphics2d, viewTransform, color);
	}
	
	public void drawLine(Point3f start, Point3f end, Graphics2D graphics2d, Transform3D viewTransform, Color color){
		Point3f startPoint = transform(start, viewTransform);
		Point3f endPoint = transform(end, viewTransform);
		// The color stays set on the Graphics2D after drawing and is not restored.
		graphics2d.setColor(color);
		graphics2d.drawLine((int)startPoint.x, (int)startPoint.y, (int)endPoint.x, (int)endPoint.y);
	}
	
	public Point3f transform(final Point3f p, final Transform3D transform) {
        // Copied so that the transform does not change the caller's point.
        Point3f q = new Point3f(p);
        transform.transform(q);
        return q;
    }
	
	public Point3f[] calculateRectBounds(Point3f topLeft, Point3f bottomRight){
		Point3f[] pointsToDraw = new Point3f[4];
		pointsToDraw[0] = topLeft;
		// The two derived corners get z 0, while the given corners keep their own z.
		pointsToDraw[1] = new Point3f(bottomRight.x, topLeft.y, 0);
		pointsToDraw[2] = bottomRight;
		pointsToDraw[3] = new Point3f(topLeft.x, bottomRight.y, 0);
		return pointsToDraw;
	}
}
