package com.dalmedex.linetools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.Snappable;

/**
 * Draws a shape point by point in the plan view. A left click adds the (snapped) point under the
 * cursor; a double click, or a click on the first point, ends the shape. The cursor snaps, in this
 * order, to: the points of the shape itself, the snap points of the solution's entities whose ids
 * were given, the base points of the given DXF entities, a horizontal or vertical line through the
 * neighbouring points (ortho), and the grid. Points are kept in world space at the tool's height.
 */
public abstract class ShapeEditTool {

	/** How close, in pixels, the cursor must come to snap. */
	private static final double SNAP_PIXELS = 8.0;
	private static final float GRID_SPACING = 1.0f;

	protected final LinkedList<Point3f> shape = new LinkedList<Point3f>();
	private final float z;
	private boolean shouldSnapToGrid;
	private List<DXFEntity> dxfEntities;
	private List<String> snapIDs;
	private boolean shouldPaint = true;
	private boolean paintPath = true;
	private boolean paintSingleLines = true;
	private int orthoIndex = -1;
	private Point3f cursor;
	private boolean startingAnotherIntent;
	private double worldPerPixel = 1.0;

	protected ShapeEditTool(float z) {
		this.z = z;
	}

	public void setShouldSnapToGrid(boolean shouldSnapToGrid) {
		this.shouldSnapToGrid = shouldSnapToGrid;
	}

	/**
	 * @param dxfEntities the DXF entities whose base points the cursor snaps to (may be null)
	 */
	public void setSnapToDXFLines(List<DXFEntity> dxfEntities) {
		this.dxfEntities = dxfEntities;
	}

	/**
	 * @param snapIDs the ids of the entity snap points the cursor snaps to (may be null)
	 */
	public void setSnapIDs(List<String> snapIDs) {
		this.snapIDs = snapIDs;
	}

	public void setShouldPaint(boolean shouldPaint) {
		this.shouldPaint = shouldPaint;
	}

	/**
	 * @param orthoIndex the index of the point being moved, whose neighbours give the ortho lines;
	 *            -1 to use the last point
	 */
	public void setOrthoIndex(int orthoIndex) {
		this.orthoIndex = orthoIndex;
	}

	public boolean isStartingAnotherIntent() {
		return startingAnotherIntent;
	}

	protected void setStartingAnotherIntent(boolean startingAnotherIntent) {
		this.startingAnotherIntent = startingAnotherIntent;
	}

	/**
	 * @return the points of the shape, in the order drawn (the tool's own list)
	 */
	public LinkedList<Point3f> getShape() {
		return shape;
	}

	protected void setPaintPathFlag(boolean paintPath) {
		this.paintPath = paintPath;
	}

	protected void setPaintSingleLinesFlag(boolean paintSingleLines) {
		this.paintSingleLines = paintSingleLines;
	}

	/**
	 * Moves the cursor.
	 *
	 * @return the snapped cursor, or null when it snapped to nothing
	 */
	public Point3f mouseMoved(Point3f world, Solution solution, MouseEvent me) {
		Point3f snapped = snap(world, solution);
		cursor = (snapped != null) ? snapped : atHeight(world);
		return snapped;
	}

	public void mouseDragged(Point3f world, Solution solution, MouseEvent me) {
		mouseMoved(world, solution, me);
	}

	public void mousePressed(Point3f world, Solution solution, MouseEvent me) {
		if (me == null || me.getButton() == MouseEvent.BUTTON1) {
			handleMousePressed(world);
		}
	}

	public void mouseReleased(Point3f world, Solution solution, MouseEvent me) {
		if (me == null || me.getButton() == MouseEvent.BUTTON1) {
			handleMouseReleased(world, solution, true);
			if (me != null && me.getClickCount() >= 2) {
				finishShape();
			}
		}
	}

	/**
	 * Moves the cursor to the pressed point.
	 */
	public void handleMousePressed(Point3f world) {
		cursor = atHeight(world);
	}

	/**
	 * Adds the released point to the shape; clicking the first point again ends the shape.
	 *
	 * @param snap whether the point is snapped first
	 */
	public void handleMouseReleased(Point3f world, Solution solution, boolean snap) {
		Point3f point = null;
		if (snap) {
			point = snap(world, solution);
		}
		if (point == null) {
			point = atHeight(world);
		}
		if (shape.size() >= 3 && close(point, shape.getFirst())) {
			finishShape();
			return;
		}
		if (shape.isEmpty() || !close(point, shape.getLast())) {
			// the plan paints the shape on the event thread while points come from the plan's queue
			synchronized (shape) {
				shape.add(point);
			}
		}
		cursor = point;
	}

	/**
	 * Called when the shape is complete.
	 */
	protected void finishShape() {
		startingAnotherIntent = true;
	}

	/**
	 * @return the index of the shape point at the given point, or -1
	 */
	public int getIndexOfPoint(Point3f point) {
		for (int i = 0; i < shape.size(); i++) {
			if (shape.get(i).epsilonEquals(point, 1e-3f)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes the shape point at the given point, if there is one.
	 */
	public void removePointInShape(Point3f point) {
		synchronized (shape) {
			for (Iterator<Point3f> it = shape.iterator(); it.hasNext();) {
				if (it.next().epsilonEquals(point, 1e-3f)) {
					it.remove();
					return;
				}
			}
		}
	}

	/**
	 * Paints the shape drawn so far, the line to the cursor and the cursor.
	 */
	public void paint(Graphics2D g, Transform3D worldToPixel) {
		if (!shouldPaint || worldToPixel == null) {
			return;
		}
		updateScale(worldToPixel);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(new Color(0, 96, 192));
		g2.setStroke(new BasicStroke(1.5f));
		List<Point3d> pixels = new ArrayList<Point3d>();
		synchronized (shape) {
			for (Point3f p : shape) {
				pixels.add(toPixel(p, worldToPixel));
			}
		}
		if (paintPath) {
			for (int i = 1; i < pixels.size(); i++) {
				drawLine(g2, pixels.get(i - 1), pixels.get(i));
			}
			if (isPathClosed() && pixels.size() > 2) {
				drawLine(g2, pixels.get(pixels.size() - 1), pixels.get(0));
			}
			for (Point3d p : pixels) {
				g2.draw(new Ellipse2D.Double(p.x - 3, p.y - 3, 6, 6));
			}
		}
		if (cursor != null) {
			Point3d c = toPixel(cursor, worldToPixel);
			if (paintSingleLines && !pixels.isEmpty()) {
				g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 4f }, 0f));
				drawLine(g2, pixels.get(pixels.size() - 1), c);
				if (isPathClosed() && pixels.size() > 1) {
					drawLine(g2, c, pixels.get(0));
				}
			}
			g2.fill(new Ellipse2D.Double(c.x - 3, c.y - 3, 6, 6));
		}
		paintExtras(g2, worldToPixel);
		g2.dispose();
	}

	/**
	 * Whether the painted path runs back to its first point.
	 */
	protected abstract boolean isPathClosed();

	/**
	 * Paints what a subclass adds to the picture.
	 */
	protected void paintExtras(Graphics2D g, Transform3D worldToPixel) {
	}

	protected Point3f getCursor() {
		return cursor;
	}

	protected static Point3d toPixel(Point3f p, Transform3D worldToPixel) {
		Point3d d = new Point3d(p);
		worldToPixel.transform(d);
		return d;
	}

	private static void drawLine(Graphics2D g, Point3d a, Point3d b) {
		g.draw(new Line2D.Double(a.x, a.y, b.x, b.y));
	}

	private void updateScale(Transform3D worldToPixel) {
		Point3d o = new Point3d(0, 0, 0);
		Point3d x = new Point3d(1, 0, 0);
		worldToPixel.transform(o);
		worldToPixel.transform(x);
		double pixelsPerWorld = o.distance(x);
		if (pixelsPerWorld > 0) {
			worldPerPixel = 1.0 / pixelsPerWorld;
		}
	}

	private Point3f atHeight(Point3f p) {
		return new Point3f(p.x, p.y, z);
	}

	private boolean close(Point3f a, Point3f b) {
		float dx = a.x - b.x;
		float dy = a.y - b.y;
		return Math.sqrt(dx * dx + dy * dy) <= SNAP_PIXELS * worldPerPixel;
	}

	/**
	 * @return the snapped point, or null when nothing is near
	 */
	private Point3f snap(Point3f world, Solution solution) {
		Point3f p = atHeight(world);
		for (Point3f s : shape) {
			if (close(p, s)) {
				return new Point3f(s);
			}
		}
		if (solution != null && snapIDs != null && !snapIDs.isEmpty()) {
			Iterator<?> children = solution.getChildren();
			while (children.hasNext()) {
				Object child = children.next();
				if (child instanceof Snappable && ((Snappable) child).getWorldSnapData() != null) {
					for (Object o : ((Snappable) child).getWorldSnapData().getWorldSnappingPoints()) {
						SnapPoint sp = (SnapPoint) o;
						if (snapIDs.contains(sp.getSnapPointId()) && sp.getWorldPoint() != null && close(p, sp.getWorldPoint())) {
							return atHeight(sp.getWorldPoint());
						}
					}
				}
			}
		}
		if (dxfEntities != null) {
			for (DXFEntity dxf : dxfEntities) {
				Point3f base = dxf.getBasePointWorldSpace();
				if (base != null && close(p, base)) {
					return atHeight(base);
				}
			}
		}
		Point3f ortho = orthoSnap(p);
		if (ortho != null) {
			return ortho;
		}
		if (shouldSnapToGrid) {
			return new Point3f(Math.round(p.x / GRID_SPACING) * GRID_SPACING, Math.round(p.y / GRID_SPACING) * GRID_SPACING, z);
		}
		return null;
	}

	/**
	 * Aligns the point horizontally or vertically with a neighbouring point when it is near such a
	 * line.
	 */
	private Point3f orthoSnap(Point3f p) {
		List<Point3f> references = new ArrayList<Point3f>();
		if (orthoIndex >= 0 && orthoIndex < shape.size()) {
			references.add(shape.get((orthoIndex - 1 + shape.size()) % shape.size()));
			references.add(shape.get((orthoIndex + 1) % shape.size()));
		} else if (!shape.isEmpty()) {
			references.add(shape.getLast());
			references.add(shape.getFirst());
		}
		Point3f result = null;
		double tolerance = SNAP_PIXELS * worldPerPixel;
		for (Point3f r : references) {
			if (Math.abs(p.x - r.x) <= tolerance) {
				result = new Point3f(r.x, (result != null) ? result.y : p.y, z);
			} else if (Math.abs(p.y - r.y) <= tolerance) {
				result = new Point3f((result != null) ? result.x : p.x, r.y, z);
			}
		}
		return result;
	}
}
