/*
 * Base for a clickable area tied to an attribute grip point: it stores the grip point and its hit
 * shape, and subclasses supply the reactions to drag, press, release and hover at a 3D point.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;

public abstract class Ice2DGripButton 
{
	private AttributeGripPoint gripPoint;
	
	private Shape area;

	public Shape getArea()
	{
		return area;
	}

	public void setArea(Shape area) 
	{
		this.area = area;
	}

	public AttributeGripPoint getGripPoint() 
	{
		return gripPoint;
	}

	public void setGripPoint(AttributeGripPoint gripPoint) 
	{
		this.gripPoint = gripPoint;
	}
	
	public abstract void mouseDragged(boolean pressed, Point3f point);
	public abstract void mousePressed(MouseEvent e, boolean pressed, Point3f point);
	public abstract void mouseReleased(MouseEvent e, boolean pressed, Point3f point);
	public abstract void mouseOver(Point3f point);
}
