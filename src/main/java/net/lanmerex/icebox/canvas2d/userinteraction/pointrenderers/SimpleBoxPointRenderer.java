/*
 * Previews a rectangle while its second corner is chosen. Each update draws an outline box in the
 * given color from the fixed waitPoint to the current point.
 */
package net.lanmerex.icebox.canvas2d.userinteraction.pointrenderers;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

public class SimpleBoxPointRenderer extends PointRenderer{
	
	private Point3f staticPoint = null;
	private Color color = null;
	
	public SimpleBoxPointRenderer(Point3f waitPoint, Color color){
		staticPoint = waitPoint;
		this.color = color;
	}

	@Override
	public void update(Point3f point3f, Graphics2D graphics2d,
			Transform3D viewTransform) {
		drawBox(staticPoint, point3f, graphics2d, viewTransform, color);
	}
	
}
