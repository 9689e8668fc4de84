/*
 * Declares an edge's pull-back, base point and position, plus persistence and split-removal hooks.
 */
package net.lanmerex.icelib.generic;

import javax.vecmath.Point3f;

public interface GenericHorizontalEdge {
	
	public float getPullBack();
	
	public Point3f getBasePoint3f();
	
	public int getPosition();

	public boolean needToSave();
	public String getPersistenceInfo();

	public boolean isRemovable();
	public void removeSplit();

}
