package net.dalmedex.icecore.basemodule.baseclasses.floor.location;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;

/**
 * GeneralLocationTagDelegate casts implementations to EntityObject, so an implementor that is not
 * one fails with a ClassCastException.
 */
public interface LabelManagerInterface extends EntityInterface {
	/**
	 * @return the world space start point for the grid
	 */
	public Point3f getStartLocation();

	/**
	 * @return the world space point lying in the named plane
	 */
	public Point3f getPlaneXLocation();

	/**
	 * @return the world space point lying in the named plane
	 */
	public Point3f getPlaneYLocation();

	/**
	 * @return true if the alphabetical and numerical label axes are swapped
	 */
	public boolean isFlipped();
}
