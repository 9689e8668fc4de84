package com.dalmedex.linetools;

import com.dalmedex.icebox.icecore.aspects.BasicPolylineAspect.SideOfLine;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;

/**
 * Draws an open polyline of a given thickness (see {@link ShapeEditTool}). When the line is
 * complete, arrows show its two sides: moving the cursor picks the side the line's thickness goes
 * to, and a click confirms it.
 */
public class PolylineShapeEditTool extends ShapeEditTool {

	private final float thickness;
	private boolean paintPathCloseLoop;
	private boolean showArrowsSetup;
	private SideOfLine sideOfLine = SideOfLine.LEFT_SIDE;

	/**
	 * @param thickness the thickness of the line, shown on the chosen side
	 */
	public PolylineShapeEditTool(float thickness) {
		super(0f);
		this.thickness = thickness;
	}

	/**
	 * @param paintPathCloseLoop whether the path is painted back to its first point
	 */
	public void setPaintPathCloseLoop(boolean paintPathCloseLoop) {
		this.paintPathCloseLoop = paintPathCloseLoop;
	}

	/**
	 * @return true once the line is drawn and its side is being chosen
	 */
	public boolean getShowArrowsSetup() {
		return showArrowsSetup;
	}

	public SideOfLine getSideOfLine() {
		return sideOfLine;
	}

	/**
	 * Picks the side of the line the cursor is on, measured against the segment nearest to it.
	 *
	 * @return the cursor
	 */
	public Point3f mouseMovedGetSide(Point3f world, Solution solution, MouseEvent me) {
		if (shape.size() >= 2) {
			int nearest = 0;
			double best = Double.MAX_VALUE;
			for (int i = 0; i + 1 < shape.size(); i++) {
				Point3f a = shape.get(i);
				Point3f b = shape.get(i + 1);
				double d = Line2D.ptSegDist(a.x, a.y, b.x, b.y, world.x, world.y);
				if (d < best) {
					best = d;
					nearest = i;
				}
			}
			Point3f a = shape.get(nearest);
			Point3f b = shape.get(nearest + 1);
			double cross = (b.x - a.x) * (world.y - a.y) - (b.y - a.y) * (world.x - a.x);
			sideOfLine = (cross >= 0) ? SideOfLine.LEFT_SIDE : SideOfLine.RIGHT_SIDE;
		}
		return world;
	}

	@Override
	public void mousePressed(Point3f world, Solution solution, MouseEvent me) {
		if (showArrowsSetup) {
			if (me == null || me.getButton() == MouseEvent.BUTTON1) {
				mouseMovedGetSide(world, solution, me);
				setStartingAnotherIntent(true);
			}
			return;
		}
		super.mousePressed(world, solution, me);
	}

	@Override
	public void mouseReleased(Point3f world, Solution solution, MouseEvent me) {
		if (showArrowsSetup) {
			return;
		}
		super.mouseReleased(world, solution, me);
	}

	/**
	 * A line of two or more points goes on to choosing its side.
	 */
	@Override
	protected void finishShape() {
		if (shape.size() >= 2) {
			showArrowsSetup = true;
		} else {
			super.finishShape();
		}
	}

	@Override
	protected boolean isPathClosed() {
		return paintPathCloseLoop;
	}

	/**
	 * While the side is being chosen, the thickness is shown as an offset line on that side.
	 */
	@Override
	protected void paintExtras(Graphics2D g, Transform3D worldToPixel) {
		if (!showArrowsSetup || shape.size() < 2) {
			return;
		}
		g.setColor(new Color(192, 96, 0));
		g.setStroke(new BasicStroke(1f));
		float sign = (sideOfLine == SideOfLine.LEFT_SIDE) ? 1f : -1f;
		for (int i = 0; i + 1 < shape.size(); i++) {
			Point3f a = shape.get(i);
			Point3f b = shape.get(i + 1);
			float dx = b.x - a.x;
			float dy = b.y - a.y;
			float length = (float) Math.sqrt(dx * dx + dy * dy);
			if (length == 0f) {
				continue;
			}
			float ox = -dy / length * thickness * sign;
			float oy = dx / length * thickness * sign;
			Point3d pa = toPixel(new Point3f(a.x + ox, a.y + oy, a.z), worldToPixel);
			Point3d pb = toPixel(new Point3f(b.x + ox, b.y + oy, b.z), worldToPixel);
			g.draw(new Line2D.Double(pa.x, pa.y, pb.x, pb.y));
		}
	}
}
