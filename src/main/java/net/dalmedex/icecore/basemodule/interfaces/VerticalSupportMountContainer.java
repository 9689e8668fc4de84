/*
 * Declares lookup of a VerticalSupportMount at a Point3f.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import javax.vecmath.Point3f;

public interface VerticalSupportMountContainer extends EntityInterface {
	
	public abstract VerticalSupportMount getVerticalSupportMountAt(Point3f verticalPoint);
}
