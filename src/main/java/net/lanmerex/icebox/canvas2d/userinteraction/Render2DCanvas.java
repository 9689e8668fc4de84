/*
 * Draws preview graphics for point renderers on the Graphics2D last passed to
 * setGraphicsAndTransform. That call must come before any drawing, because the graphics and
 * transform fields start null; PlanHandler makes it on each paint. Every drawing method saves the
 * current color, and the font where it changes it, then restores them. This leaves the caller's
 * graphics state as it was found.
 */
package net.lanmerex.icebox.canvas2d.userinteraction;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.appviews.pointrenders.PlanCanvas;
import net.lanmerex.icebox.canvas2d.Render2D;

/**
 * 
 * Context: This is a concrete defined class implementing the PlanCanvas 
 * interface. It draws onto the 2D plan, converting world coordinates
 * to screen coordinates with the current view transform.
 *
 */
public class Render2DCanvas implements PlanCanvas {

	private Render2D render2D = null;
	private Transform3D viewTransform = null;
	private Graphics2D graphics = null;
	
	public Render2DCanvas(Render2D render2D){
		this.render2D = render2D;
	}
	
	@Override
	public void drawLine(Point3f start, Point3f end, Color color) {
		Point3f startPoint = transform(start);
		Point3f endPoint = transform(end);
		
		Color oldColor = graphics.getColor();
		graphics.setColor(color);
		// The int cast truncates screen coordinates toward zero, so 12.9 becomes 12.
		graphics.drawLine((int)startPoint.x, (int)startPoint.y, (int)endPoint.x, (int)endPoint.y);
		graphics.setColor(oldColor);
	}
	
	public void setGraphicsAndTransform(Graphics2D graphics, Transform3D viewTransform){
		this.graphics = graphics;
		this.viewTransform = viewTransform;
	}
	
	protected Point3f transform(final Point3f p) {
        // Copies first so the caller's world point is left unchanged.
        Point3f q = new Point3f(p);
        viewTransform.transform(q);
        return q;
    }

	@Override
	public Point3f getTopLeftScreenWorld() {
		return render2D.getTopLeftScreenWorld();
	}

	@Override
	public Point3f getBottomRightScreenWorld() {
		return render2D.getBottomRightScreenWorld();
	}

	@Override
	public void drawString(String string, Point3f point, Color color, int fontSize) {
		Point3f point3f = transform(point);
		// The font size is scaled by passing (0, 0, fontSize) through the same transform and
		// taking z. With a uniform scale of 2 and no z translation, fontSize 10 becomes 20.
		int size = (int) transform(new Point3f(0, 0, fontSize)).z;
		drawStringScreenSpace(string, point3f.x, point3f.y,
				color, size);
	}
	
	public void drawString(String string, Point3f point, Color color, int fontSize, Color outlineColor) {
		Point3f point3f = transform(point);
		int size = (int) transform(new Point3f(0, 0, fontSize)).z;
		drawStringScreenSpace(string, point3f.x, point3f.y,
				color, size, outlineColor);
	}
	
	public void drawStringScreenSpace(String string, float screenX, float screenY,
			Color color, int fontSize, Color outlineColor) {
		Font oldFont = graphics.getFont();
		Color oldColor = graphics.getColor();

		graphics.setFont(new Font("My Font", Font.PLAIN, fontSize));
		// The outline is four copies of the text shifted one pixel left, right, up and down. They
		// are drawn before the main text, so only a one-pixel rim shows around it.
		if (outlineColor != null){
			graphics.setColor(outlineColor);
			graphics.drawString(string, screenX - 1, screenY);
			graphics.drawString(string, screenX + 1, screenY);
			graphics.drawString(string, screenX, screenY - 1);
			graphics.drawString(string, screenX, screenY + 1);
		}
		graphics.setColor(color);
		graphics.drawString(string, screenX, screenY);

		graphics.setFont(oldFont);
		graphics.setColor(oldColor);
	}

	@Override
	public void drawStringScreenSpace(String string, float screenX, float screenY,
			Color color, int fontSize) {
		drawStringScreenSpace(string, screenX, screenY, color, fontSize, null);
	}

	@Override
	public void drawCircle(Point3f center, Color color, int diameter) {
		Point3f drawPoint = transform(center);
		Color oldColor = graphics.getColor();
		graphics.setColor(color);
		// The center is moved back by half the diameter using integer division. A diameter of 7
		// gives an offset of 3, so the oval spans x-3 to x+4.
		graphics.fillOval((int) drawPoint.x - (diameter / 2),
				(int) drawPoint.y - (diameter / 2), diameter, diameter);
		// A black border is always drawn over the fill, whatever color was requested.
		graphics.setColor(Color.BLACK);
		graphics.drawOval((int) drawPoint.x - (diameter / 2),
				(int) drawPoint.y - (diameter / 2), diameter, diameter);
		graphics.setColor(oldColor);
	}

	@Override
	public void drawPolygon(Color color, Point3f... points) {
		Color oldColor = graphics.getColor();
		graphics.setColor(color);
		int[] x = new int[points.length];
		int[] y = new int[points.length];
		Point3f drawPoint = null;
		for(int i = 0; i < points.length; i++){
			drawPoint = transform(points[i]);
			x[i] = (int)drawPoint.x;
			y[i] = (int)drawPoint.y;
		}
		// The polygon is filled only, with no outline. An empty points array gives a polygon with
		// no vertices.
		Polygon p = new Polygon(x, y, x.length);
		graphics.fillPolygon(p);
		graphics.setColor(oldColor);
	}

}
