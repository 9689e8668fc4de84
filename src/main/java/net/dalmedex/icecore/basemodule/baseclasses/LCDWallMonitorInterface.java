package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

/**
 * View of a wall monitor that hosts use to read its size, base point and rotation, and to move and
 * recalculate it.
 */
public interface LCDWallMonitorInterface {
	public void setBasePoint(Point3f point);
	public void setRotation(float rotation);
	public float getRotation();
	public void calculate();
	public Point3f getBasePoint3f();
	public float getXDimension();
	public float getZDimension();
}
