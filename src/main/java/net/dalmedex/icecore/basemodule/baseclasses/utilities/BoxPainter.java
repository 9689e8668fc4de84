/*
 * Draws an entity as a rectangle centred on its local geometric centre and sized by its X and Y
 * dimensions, on up to three surfaces: a 2D canvas node, a CAD polyline node and an IceCad
 * polyline node. Each node is built on its first draw and only reshaped on later draws, with the
 * entity's world matrix supplying placement. Separate methods detach, erase or drop each node.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;

public class BoxPainter implements Painter
{
	/**
	 * Entity whose centre, dimensions, layer and world matrix each draw reads afresh.
	 */
	private TransformableInterface entity;
	private Color color;
	private Color selectedColor;
	/**
	 * Read only when the 2D node is created, so changing it after the first draw2D does not reach
	 * an existing node.
	 */
	private boolean unSelectedVisible = true;

	private Ice2DShapeNode paintableNode;
	private ICadPolyLineNode cadNode = null;
	private IceCadPolylineNode iceCadNode = null;

	public BoxPainter(TransformableInterface defaultEntity)
	{
		this(defaultEntity, Color.BLACK, Color.RED);
	}

	public BoxPainter(TransformableInterface defaultEntity, Color normalColor, Color hilightedColor)
	{
		super();
		entity = defaultEntity;
		this.color = normalColor;
		this.selectedColor = hilightedColor;
	}

	public void setUnselectedVisible(boolean visible)
	{
		unSelectedVisible = visible;
	}

	@Override
	public void draw2D(int index, Ice2DContainer drawingcontainer, SolutionSetting solutionSetting)
	{
		Point3f centerPt = entity.getGeometricCenterPointLocal();
		if (centerPt == null)
		{
			// it might be a bucketbase that doesn't even know about that entity yet
			centerPt = new Point3f();
		}
		// Rectangle in the entity's local space: centre (5, 5) with X 4 and Y 2 gives x 3, y 4,
		// width 4, height 2.
		Rectangle2D.Float lShape = new Rectangle2D.Float(centerPt.x - entity.getXDimension() / 2f, centerPt.y - entity.getYDimension() / 2f, entity.getXDimension(), entity.getYDimension());
		if (paintableNode == null)
		{
			paintableNode = new Ice2DShapeNode(entity.getLayerName(), (TransformableEntity) entity, entity.getEntWorldSpaceMatrix(), lShape);
			paintableNode.setUnSelectedVisible(unSelectedVisible);
			paintableNode.setSelectedStroke(3.0f);
			paintableNode.setSelectedColor(selectedColor);
			paintableNode.setStroke(2.0f);
			paintableNode.setColor(color);
		}
		else
		{
			paintableNode.setShape(lShape);
			// The matrix is reapplied on each draw so the node follows the entity's placement.
			paintableNode.setMatrix(entity.getEntWorldSpaceMatrix());
		}

		// Adding only when absent keeps repeated draws from putting the node in the container
		// twice.
		if (!drawingcontainer.containsNode(paintableNode))
		{
			drawingcontainer.add(paintableNode);
		}
	}

	@Override
	public void destroy2DAsset()
	{
		// Drops the reference without detaching the node; cutFromTree2D does the detaching, and
		// the next draw2D builds a new node.
		paintableNode = null;
	}

	@Override
	public void cutFromTree2D()
	{
		if (paintableNode != null)
		{
			paintableNode.removeFromParent();
		}

	}

	@Override
	public Ice2DPaintableNode getIce2DNode()
	{
		return paintableNode;
	}

	public void drawCad(ICadTreeNode container)
	{
		java.util.List<Point3f> points = getCadPolyLinePoints();

		for (int i = 0; i < points.size(); i++)
		{
			// Points are moved into world space in place; each call starts from freshly built
			// local points.
			entity.getEntWorldSpaceMatrix().transform(points.get(i));
		}

		if (cadNode == null)
		{
			cadNode = new ICadPolyLineNode((TransformableEntity) entity, points, 8);
			// A new node goes on the first layer of the container's root.
			container.getRootNode().getLayers().get(0).addChild(cadNode);
			cadNode.setScheduledAction(0);
		}
		else
		{
			cadNode.setPoints(points);
			cadNode.setScheduledAction(2);
		}

	}

	public void drawIceCadDotNet(int index, IceCadNodeContainer node, IceCadIceApp iceCadBrowser)
	{
		java.util.List<Point3f> points = getCadPolyLinePoints();

		for (int i = 0; i < points.size(); i++)
		{
			entity.getEntWorldSpaceMatrix().transform(points.get(i));
		}

		if (iceCadNode == null)
		{
			// Created on the "ICE Default" layer of the container.
			iceCadNode = new IceCadPolylineNode(node, node.getLayer("ICE Default"), points);
		}
		else
		{
			iceCadNode.setPoints(points);
		}
	}

	/**
	 * Five points running from (min x, min y) round to (min x, max y) and back; e.g. centre (0,
	 * 0), X 4, Y 2 gives (-2,-1), (2,-1), (2,1), (-2,1), (-2,-1).
	 */
	private List<Point3f> getCadPolyLinePoints()
	{
		java.util.List<Point3f> points = new ArrayList<Point3f>();
		Point3f centerPt = entity.getGeometricCenterPointLocal();
		if (centerPt == null)
		{
			centerPt = new Point3f();
		}
		float hW = entity.getXDimension() / 2f;
		float hH = entity.getYDimension() / 2f;

		points.add(new Point3f(centerPt.x - hW, centerPt.y - hH, 0));
		points.add(new Point3f(centerPt.x + hW, centerPt.y - hH, 0));
		points.add(new Point3f(centerPt.x + hW, centerPt.y + hH, 0));
		points.add(new Point3f(centerPt.x - hW, centerPt.y + hH, 0));
		// A copy rather than the same object, so the in-place world transform in the draw methods
		// is not applied twice to the first corner.
		points.add(new Point3f(points.get(0)));

		return points;
	}

	public void destroyCad()
	{
		if (cadNode != null)
		{
			cadNode.setScheduledAction(1);
			cadNode = null;
		}
		// The IceCad node is erased but kept; finalDestroyCad destroys and releases it.
		if (iceCadNode != null)
		{
			iceCadNode.erase();
		}

	}

	public void finalDestroyCad()
	{
		if (iceCadNode != null)
		{
			iceCadNode.destroy();
			iceCadNode = null;
		}
	}

}
