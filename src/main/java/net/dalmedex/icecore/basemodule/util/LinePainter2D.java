/*
 * Draws a polyline on a 2D canvas as one node per pair of consecutive points, keeping the nodes so
 * they can later be hidden, shown or removed together. Each node projects its two world points to
 * screen space when painted. Picking is passed to the shared paintable's world bounding shape, so
 * a pick returns the paintable rather than the node.
 */
package net.dalmedex.icecore.basemodule.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class LinePainter2D
{
	private List<Line2DNode> lineNodes = new ArrayList<Line2DNode>();
	
	public void draw2D(int lineToIgnore, Ice2DContainer canvas2d, SolutionSetting worldSetting, Point3f startPointWorldSpace, Point3f endPointWorldSpace, Paintable paintable)
	{
		List<Point3f> points = new ArrayList<Point3f>();
		points.add(startPointWorldSpace);
		points.add(endPointWorldSpace);
	}
	
	public void draw2D(String identifier, int index, Ice2DContainer canvas2d, SolutionSetting worldSetting, List<Point3f> points, Paintable paintable, Color color)
	{
		
		// Invalid input throws before destroy2D runs, so existing lines are kept; a valid call
		// replaces them all.
		if(points != null && points.size() >= 2)
		{
			destroy2D();
			Point3f lastWorldPoint = null;
			Point3f currentWorldPoint = null;
			Iterator i = points.iterator();
			while (i.hasNext())
			{
				// The first pass takes two points and later passes reuse the previous end, so
				// points A, B, C give lines A–B and B–C.
				lastWorldPoint = (lastWorldPoint == null ? (Point3f)i.next() : currentWorldPoint);
				currentWorldPoint = (Point3f)i.next();
				Line2DNode lineNode = new Line2DNode(identifier, paintable, lastWorldPoint,currentWorldPoint, color);
				canvas2d.add(lineNode);
				lineNodes.add(lineNode);
			}
		}
		else
		{
			throw new IllegalArgumentException("Cannot paint a line, need at least 2 points");
		}
	}
	
	public void destroy2D()
	{
		for (Line2DNode node:lineNodes)
		{
			node.removeFromParent();
		}
		lineNodes.clear();
	}
	
	public void set2DVisible(boolean visible)
	{
		if(lineNodes != null)
			for (Line2DNode line2DNode : new ArrayList<Line2DNode>(lineNodes))
				line2DNode.setVisible(visible);
	}
	
	private class Line2DNode extends Ice2DNode
	{
		private final Point3f start;
		private final Point3f end;
		private final Color lineColor;
		
		public Line2DNode(String identifier, Paintable paintable, Point3f start, Point3f end, Color color)
		{
			super(identifier);
			this.paintable = paintable;
			this.start = start;
			this.end = end;
			this.lineColor = color;
		}
		protected void paint(Graphics2D g,Transform3D worldToCamera,Matrix4f totalTransform, byte pick2dId)
		{
			if(isVisible())
			{
				Matrix4f matrix4f = new Matrix4f();
				worldToCamera.get(matrix4f);
				// Combines world-to-camera with the total transform and applies it to copies, so
				// the stored world points are not changed.
				matrix4f.mul(totalTransform);
				Point3f screenStart = new Point3f(start);
				Point3f screenEnd = new Point3f(end);
				matrix4f.transform(screenStart);
				matrix4f.transform(screenEnd);
				Stroke stroke = g.getStroke();
				Color previousColor = g.getColor();
				if(paintable.isSelected())
				{
					// Selected lines use a 3-pixel dash of 9 on and 9 off; others use a solid
					// 2-pixel stroke.
					Stroke newStroke = new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] { 9 }, 0);
					g.setColor(lineColor);
					g.setStroke(newStroke);
				}
				else
				{
					g.setStroke(new BasicStroke(2));
					g.setColor(lineColor);
				}
				// Screen coordinates are truncated to whole pixels.
				g.drawLine((int) screenStart.x, (int) screenStart.y,(int) screenEnd.x, (int) screenEnd.y);
				// Restores the previous stroke and color so later drawing on g is not affected.
				g.setStroke(stroke);
				g.setColor(previousColor);
			}
		}
		
		public Selectable pick(Ray worldRay, Point3f currentMouseLocation)
		{
			Shape pointShape = paintable.getWorldBoundingShape();
			// Only the x and y of the ray's base point are tested against the shape, and a null
			// shape means no hit.
			if(pointShape != null && pointShape.contains(new Point2D.Float(worldRay.getBasePoint().x, worldRay.getBasePoint().y)))
				return paintable;
			else
				return null;
		}
		
		public Set<Selectable> pickInCube(BoundingCube worldBoundingCube, Shape boundingShape, Set<Selectable> selectables)
		{
			// Adds the paintable and returns the same set that was passed in.
			if(shapesIntersect(paintable.getWorldBoundingShape(), boundingShape))
				selectables.add(paintable);
			return selectables;
		}
	}
}
