/*
 * Draws a polyline through a list of 3D points, using only x and y. The constructor copies the
 * given points, multiplies the copies once by worldSpaceMatrix, and starts the node hidden. paint
 * combines the camera transform, ecMatrix and pseudoTranslateMatrix into viewMatrix and draws each
 * consecutive pair of points. For selectable nodes, calcWorldShape rebuilds a hit-test shape from
 * the untransformed originals. setOriginalPoints repeats the same copy-then-transform sequence.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

public class Ice2DMultiLineNode extends Ice2DPaintableNode {

	private Point3f[] originalPoints;
	/**
	 * Copies of originalPoints already multiplied by worldSpaceMatrix, so the caller's array is
	 * never changed.
	 */
	private Point3f[] points;
	private static final float BOUNDING_BOX_SIZE = 1f;
	private Matrix4f viewMatrix = new Matrix4f();
	private Color color = Color.black;
	private Color selectedColor = null;
	private Color oldColor;
	private Stroke oldStroke;
	private int lineThickness = 2;
	private boolean drawDashedLine = false;
	private boolean canBeSelected;

	public Ice2DMultiLineNode(String hashCode, TransformableEntity entity, Matrix4f ownerTransform, Point3f[] p) {
		super(hashCode, entity, ownerTransform);
		originalPoints = p;
		cloneOriginalPoints(originalPoints);
		// paint draws nothing while visible is false.
		visible = false;
		transformPoints();
	}

	public Ice2DMultiLineNode(String hashCode, TransformableEntity entity, Matrix4f ownerTransform, Point3f[] p, boolean canBeSelected) {
		this(hashCode, entity, ownerTransform, p);
		setCanBeSelected(canBeSelected);
	}

	/**
	 * Transforms the copies in place, so it must follow cloneOriginalPoints; running it again
	 * without a fresh copy would apply worldSpaceMatrix twice.
	 */
	private void transformPoints() {
		for (Point3f p : points) {
			worldSpaceMatrix.transform(p);
		}
	}

	private void cloneOriginalPoints(Point3f[] pts) {
		points = new Point3f[pts.length];
		int count = 0;
		for (Point3f p : pts) {
			points[count] = new Point3f(p);
			count++;
		}
	}

	public void paint(Graphics2D g, Transform3D tx, Matrix4f ecMatrix, byte lod) {
		BasicStroke stroke = createBasicStroke();

		if (!visible || IceOutputModel.forPlotAndExcluded(g, this))
			return;

		if (canBeSelected) {
			calcWorldShape(ecMatrix);
		}

		oldColor = g.getColor();
		oldStroke = g.getStroke();
		g.setStroke(stroke);
		// The selected colour is used only when one has been set, the entity is selected, and the
		// target is not plot graphics; otherwise the normal colour applies.
		if (selectedColor != null && entity != null && entity.isSelected() && !IceOutputModel.isPlotGraphics(g)) {
			g.setColor(selectedColor);
		}
		else {
			g.setColor(color);
		}

		tx.get(viewMatrix);
		viewMatrix.mul(ecMatrix);
		viewMatrix.mul(pseudoTranslateMatrix);

		// n points give n-1 segments, so an empty or one-point array draws nothing. Coordinates
		// are cast to int, which truncates, for example 2.9 becomes 2.
		for (int i = 0; i < points.length - 1; i++) {
			Point3f p1 = new Point3f(points[i]);
			Point3f p2 = new Point3f(points[i + 1]);
			viewMatrix.transform(p1);
			viewMatrix.transform(p2);
			g.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
		}
		g.setStroke(oldStroke);
		g.setColor(oldColor);
	}

	private BasicStroke createBasicStroke() {
		BasicStroke stroke;
		if (shouldDrawDashedLine()) {
			// Dashes are 10 units on and 10 off, with round caps and joins and a miter limit of
			// 10.
			stroke = new BasicStroke(lineThickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] {
				10, 10
			}, 0);
		}
		else {
			stroke = new BasicStroke(lineThickness);
		}
		return stroke;
	}

	public void setColor(Color c) {
		color = c;
	}

	public void setLineThickness(int thick) {
		lineThickness = thick;
	}

	public boolean shouldDrawDashedLine() {
		return drawDashedLine;
	}

	public void setDrawDashedLine(boolean val) {
		drawDashedLine = val;
	}

	public String toString() {
		return "MultiLineNode... visible: " + visible + " Ent: " + entity.hashCode() + " " + super.toString();
	}

	public Point3f[] getOriginalPoints() {
		return originalPoints;
	}

	public void setOriginalPoints(Point3f[] originalPoints) {
		this.originalPoints = originalPoints;
		cloneOriginalPoints(originalPoints);
		transformPoints();
	}

	@Override
	protected void calcWorldShape(Matrix4f parentTransform) {
		GeneralPath bounds = new GeneralPath();

		// Uses originalPoints rather than the transformed copies, because worldSpaceMatrix is
		// applied below through worldShapeMatrix.
		for (int i = 0; i < originalPoints.length - 1; i++) {
			Point3f p1 = originalPoints[i];
			Point3f p2 = originalPoints[i + 1];

			bounds.moveTo(p1.x, p1.y);
			bounds.lineTo(p2.x, p2.y);
		}
		// Closing the path joins the last point back to the first, so it encloses an area for
		// containment tests.
		if (originalPoints.length > 1) {
			bounds.closePath();
		}

		worldShapeMatrix.setIdentity();
		worldShapeMatrix.mul(parentTransform);
		worldShapeMatrix.mul(worldSpaceMatrix);
		MathUtilities.setAffineTransform(worldShapeTransform, worldShapeMatrix);
		worldBoundingShape = MathUtilities.getTransformedShape(worldShapeTransform, bounds);
	}

	public void setCanBeSelected(boolean canBeSelected) {
		this.canBeSelected = canBeSelected;
	}

	public void setSelectedColor(Color selectedColor) {
		this.selectedColor = selectedColor;
	}
}
