package net.lanmerex.icelib.ui;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;

/**
 * A 2D panel that maps world points into its own coordinates and reports what lies under the
 * cursor.
 */
public interface Editor2DPanel 
	{
	/**
	 * Translate the input point in terms of the coordinate system of the panel.
	 * 
	 * @param point Point3f a point in the solution's coordinate system.
	 * @return Point3f in terms of the selected panel.
	 */
	public Point3f translateFromWorld(Point3f point);

	public boolean isCursorOnPanel();
	
	public EntityObject getMouseOverEntity();
	}
