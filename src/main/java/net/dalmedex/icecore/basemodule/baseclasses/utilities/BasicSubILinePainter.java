/*
 * Draws a sub-line as one rectangle node on the 2D canvas. The rectangle runs along local x for
 * the sub-line's XDimension, with a height of YDimension, centred on the y of its geometric
 * center. The node is created on the first dirty draw and then reused, with later draws changing
 * only its shape and matrix. setUnSelectedVisisble stores the flag and, through refresh, pushes it
 * to an existing node; a node created later takes the flag at creation.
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
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

public class BasicSubILinePainter implements Painter
{
	private SubILineBaseInterface subILine;
	/**
	 * Starts false, so the outline is hidden when unselected until setUnSelectedVisisble(true) is
	 * called.
	 */
	private boolean isUnselectedVisible = false;
	private Color selectedColor;
	private Color unSelectedColor;
	private Ice2DShapeNode paintableNode;
	
	public BasicSubILinePainter(SubILineBaseInterface subILine, Color selectedColor, Color unSelectedColor)
	{
		this.subILine = subILine;
		this.selectedColor = selectedColor;
		this.unSelectedColor = unSelectedColor;
	}
	
	public void setUnSelectedVisisble(boolean visible)
	{
		this.isUnselectedVisible = visible;
		refresh();
	}
	
	private void refresh()
	{
		if(paintableNode != null)
		{
			paintableNode.setUnSelectedVisible(isUnselectedVisible);
		}
	}
	
	public void draw2D(int dirtyIndex, Ice2DContainer container, SolutionSetting solutionSetting) 
	{
		//modify the wall to reflect the current state of the system
		if(subILine.isDirty(dirtyIndex))
		{
			Point3f geometricCenter = subILine.getGeometricCenterPointLocal();
			// When there is no center, only an error message is printed: nothing is drawn and any
			// existing node keeps its old shape and matrix.
			if(geometricCenter != null)
			{
				Rectangle2D.Float subWallRect = new Rectangle2D.Float(0, -0.5f*subILine.getYDimension() + geometricCenter.y, subILine.getXDimension(), subILine.getYDimension());
	
				if(paintableNode == null)
				{
					// Created with the unselected colour for normal drawing, stroke 3 in both
					// states, and pseudo-moving turned off; these settings are not changed on
					// later draws.
					paintableNode = new Ice2DShapeNode(subILine.getLayerName(), (TransformableEntity)subILine, subILine.getEntWorldSpaceMatrix(), subWallRect);
					paintableNode.setUnSelectedVisible(isUnselectedVisible);
					paintableNode.setSelectedStroke(3f);
					paintableNode.setSelectedColor(selectedColor);
					paintableNode.setStroke(3f);
					paintableNode.setColor(unSelectedColor);
					paintableNode.setPseudoMoveable(false);
				}
				else
				{
					paintableNode.setShape(subWallRect);
					paintableNode.setMatrix(subILine.getEntWorldSpaceMatrix());
				}
	
				// Adds the node again only when it is detached, for example after cutFromTree2D.
				if(paintableNode.getParent() == null)
					container.add(paintableNode);
			}
			else {System.err.println("Cannot draw AbstractSubWall. Gemometric center cannot be found!");}
		}
	}
	
	public void destroy2DAsset() 
	{
		// Drops the reference without removing the node from the container; call cutFromTree2D
		// first to take it off the canvas.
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
