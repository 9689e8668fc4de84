/*
 * Draws one segment as a rectangle node on the 2D canvas, creating the node once and then reusing
 * it. draw2D does work only when the segment is dirty for the given index. The rectangle runs
 * along local x from 0 to the segment's XDimension, with a height equal to its thickness, centred
 * on the y of the geometric center. cutFromTree2D detaches the node, while destroy2DAsset only
 * drops the reference.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;

public class BasicSegmentPainter implements Painter
{
	protected SegmentBase segment;
	protected boolean isUnSelectedVisible;
	private Color selectedColor;
	protected Ice2DShapeNode paintableNode;
	
	public BasicSegmentPainter(SegmentBase segment , boolean unSelectedVisible)
	{
		this(segment,unSelectedVisible, Color.RED);
	}
	
	public BasicSegmentPainter(SegmentBase segment , boolean unSelectedVisible, Color selectedColor)
	{
		this.segment = segment;
		this.isUnSelectedVisible = unSelectedVisible;
	    this.selectedColor = selectedColor;
	}
	
	public void draw2D(int dirtyIndex, Ice2DContainer container, SolutionSetting solutionSetting) 
	{
		if(segment.isDirty(dirtyIndex))
		{
			Point3f geometricCenter = segment.getGeometricCenterPointLocal();
			if(geometricCenter == null)
			{
				// Without a center, a stack trace is printed and a center at half the x and z
				// dimensions with y 0 is used, so the rectangle is centred on y = 0.
				System.err.println("Cannot find geometric center for: "+ segment);
				Thread.dumpStack();
				geometricCenter = new Point3f(segment.getXDimension()/2, 0, segment.getZDimension()/2);
			}

			Rectangle2D.Float segmentRect = new Rectangle2D.Float(0, -0.5f *segment.getThickness() + geometricCenter.y, segment.getXDimension(), segment.getThickness());

			// Colours, strokes and unselected visibility are set only when the node is created;
			// later draws replace only the shape and the world matrix.
			if(paintableNode == null)
			{
				paintableNode = new Ice2DShapeNode(segment.getLayerName(), (TransformableEntity)segment, segment.getEntWorldSpaceMatrix(), segmentRect);
				paintableNode.setColor(Color.GRAY);
				paintableNode.setStroke(1f);
				paintableNode.setSelectedStroke(3f);
				paintableNode.setUnSelectedVisible(isUnSelectedVisible);
				paintableNode.setSelectedColor(selectedColor);
			}
			else
			{
				paintableNode.setShape(segmentRect);
				paintableNode.setMatrix(segment.getEntWorldSpaceMatrix());
			}

			// Adds the node again only when it is detached, for example after cutFromTree2D, so a
			// repeated draw does not add it twice.
			if(paintableNode.getParent() == null)
				container.add(paintableNode);

		}
	}


	public void destroy2DAsset() 
	{
		// Does not remove the node from its container; call cutFromTree2D first if it must also
		// disappear from the canvas.
		paintableNode = null;
	}

	public void cutFromTree2D() 
	{
		if(paintableNode != null) paintableNode.removeFromParent();
	}

	public Ice2DPaintableNode getIce2DNode() 
	{
		return paintableNode;
	}
}
