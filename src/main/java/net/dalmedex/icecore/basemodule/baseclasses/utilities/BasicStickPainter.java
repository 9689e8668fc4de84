/*
 * Draws a sub-line's sticks as small ellipse nodes, one for each stick position along local x. The
 * positions come from the parent ILine's getSticksFromPanels, but only when the parent exists and
 * alwaysKeepWSOrOHSubILineActive is true; otherwise nothing is drawn. The node array matches the
 * stick count, and a change in that count detaches every old node and starts an empty array. Node
 * i is reused on later draws and moved to the new position i, and the visibility flag is pushed to
 * existing nodes and applied to new ones.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DIndividualShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubIlineBase;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;

public class BasicStickPainter implements Painter
{
	private Ice2DIndividualShapeNode[] stickShapeNodes = null;
	private static float RADIUS = 1f;
	/**
	 * One shape shared by all nodes, centred on the origin: it spans x from -0.1 to 0.1 and y from
	 * -1 to 1, so it is ten times taller than it is wide.
	 */
	private static Ellipse2D.Float oval = new Ellipse2D.Float(-RADIUS/10f, -RADIUS, RADIUS*2f/10f, RADIUS*2);

	private BasicSubIlineBase subILine;
	/**
	 * Starts true, so sticks are visible when unselected until setUnSelectedVisisble(false) is
	 * called.
	 */
	private boolean isUnselectedVisible = true;
	private Color selectedColor;
	private Color unSelectedColor;
	
	public BasicStickPainter(BasicSubIlineBase subILine, Color selectedColor, Color unSelectedColor)
	{
		this.subILine = subILine;
		this.selectedColor = selectedColor;
		this.unSelectedColor = unSelectedColor;
	}
	
	/**
	 * Applied at once to existing nodes and to nodes created later.
	 */
	public void setUnSelectedVisisble(boolean visible)
	{
		this.isUnselectedVisible = visible;
		refresh();
	}
	
	private void refresh()
	{
		if(stickShapeNodes != null)
		{
			for(Ice2DIndividualShapeNode current: stickShapeNodes)
			{
				if(current != null)
				{
					current.setUnSelectedVisible(isUnselectedVisible);
				}
			}
		}
	}
	
	public void draw2D(int dirtyIndex, Ice2DContainer container, SolutionSetting solutionSetting) 
	{
		//modify the wall to reflect the current state of the system
		if(subILine.isDirty(dirtyIndex) && subILine.drawSticks())
		{
			Vector<Float> sticks = getSticks();
			// A null result, with no parent or an inactive parent, leaves any nodes drawn before
			// untouched.
			if(sticks != null)
			{
				int numOfSticks = sticks.size();
				
				if(stickShapeNodes == null)
				{
					stickShapeNodes = new Ice2DIndividualShapeNode[numOfSticks];
				}
				else if(stickShapeNodes.length != numOfSticks)
				{
					// When the stick count changes, the old nodes are detached before the array is
					// replaced, so no stale sticks stay on the canvas; the new slots are filled by
					// drawIndividualStick.
					for(Ice2DShapeNode current:stickShapeNodes)
					{
						if(current != null)
						{
							current.removeFromParent();
							current = null;
						}
					}
					stickShapeNodes = new Ice2DIndividualShapeNode[numOfSticks];
				}
				
				for(int i = 0;i<numOfSticks;i++)
				{
					drawIndividualStick(container, sticks.get(i), i);
				}
			}
		}
	}
	
	private Vector<Float> getSticks()
	{
		Vector<Float> sticks = null;
		ILineInterface parentILine = subILine.getMyParentILine();
		if(parentILine != null && parentILine.alwaysKeepWSOrOHSubILineActive())
			sticks = parentILine.getSticksFromPanels(subILine);
		
		return sticks;
	}
	
	/**
	 * xDimension is the stick's position along the sub-line's local x. A new node takes the
	 * sub-line's stick colours, stroke 2 and is not selectable, while a reused node gets its
	 * shape, matrix and location refreshed but keeps its colours.
	 */
	private void drawIndividualStick(Ice2DContainer container, float xDimension, int i)
	{
		Ice2DIndividualShapeNode current = stickShapeNodes[i];
		
		if(current == null)
		{

			current = new Ice2DIndividualShapeNode(subILine.getLayerName(),
					subILine , subILine.getEntWorldSpaceMatrix(), oval); 
			current.setColor(subILine.getStickColor());
			current.setStroke(2.0f);
			current.setFillColor(subILine.getStickFillColor());
			current.setLocation(new Point3f(xDimension,0,0)); 
			current.setSelectable(false);

			current.setUnSelectedVisible(isUnselectedVisible);
			stickShapeNodes[i] = current;
		}
		else
		{
			current.setShape(oval);
			current.setMatrix(subILine.getEntWorldSpaceMatrix());
			current.setLocation(new Point3f(xDimension,0,0));
			current.setSelectable(false);
		}
		// Re-adds only detached nodes, for example after cutFromTree2D, so each node is in the
		// container at most once.
		if(current.getParent() == null)
			container.add(current);
	}
			

	public void destroy2DAsset() 
	{
		if(stickShapeNodes != null)
		{
			for(Ice2DIndividualShapeNode current:stickShapeNodes)
			{
				if(current != null)
				{
					current = null;
				}
			}
		}

		// Drops the array without detaching the nodes; pair this with cutFromTree2D. The next
		// dirty draw2D then builds a new array and new nodes.
		stickShapeNodes = null;
	}
	
	public void cutFromTree2D() 
	{
		if(stickShapeNodes != null)
		{
			for(Ice2DShapeNode node:stickShapeNodes)
			{
				if(node != null)
				{
					node.removeFromParent();
				}
			}
		}

	}

	public Ice2DPaintableNode getIce2DNode() 
	{
		// No single node stands for all the sticks, so callers get null here.
		return null;
	}

}
