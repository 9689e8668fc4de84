/*
 * Holds the clickable outline of an elevation in a 2D editor, together with the entity it stands
 * for and the colour to draw it in. Hit testing checks a point against the shape, and the colour
 * switches between a gray default and a lighter mouse-over gray.
 */
package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;

public class EditorElevationBounds 
	{
	private Shape selectionBounds = new Rectangle2D.Float(0, 0, 0, 0);
	private Color defaultColor = Color.GRAY;
	private Color mouseOverColor = Color.LIGHT_GRAY;
	private Color currentColor = defaultColor;
	
	public EntityObject entity;
	public EditorElevationBounds(Rectangle2D.Float bounds)
		{
		selectionBounds = bounds;
		}
	/**
	 * Returns the same shape as getBounds.
	 */
	public Shape getExtrusionBounds()
		{
		return selectionBounds;
		}
	public void setSelectionBounds(Shape bounds)
		{
		selectionBounds = bounds;
		}
	
	public void setEntity(EntityObject e)
		{
		entity = e;
		}
	
	/**
	 * Only the x and y of the point are tested against the shape; z is ignored.
	 */
	public boolean withIn(Point3f point)
		{
		return selectionBounds.contains(point.x, point.y);
		}

	public Shape getBounds() 
		{
		return selectionBounds;
		}
	public Color getCurrentColor()
		{
		return currentColor;
		}
	public void setMouseOverColor() 
		{
		currentColor = mouseOverColor;
		}
	public void resetColor()
		{
		currentColor = defaultColor;
		}

	public Color getDefaultColor() 
		{
		return defaultColor;
		}
	
	/**
	 * Prints the shape's rectangular bounding box rather than the shape itself.
	 */
	public String toString()
		{
		return selectionBounds.getBounds2D().toString();
		}
	}
