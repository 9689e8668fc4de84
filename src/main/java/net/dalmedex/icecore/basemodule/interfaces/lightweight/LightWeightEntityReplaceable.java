package net.dalmedex.icecore.basemodule.interfaces.lightweight;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;

/**
 * an interface to describe an object that can replace a section of geometry or
 * multiple sections of geometry into a single entity.
 */
public interface LightWeightEntityReplaceable {

	/**
	 * return the center location of the component's vector.
	 * 
	 * @return
	 */
	Point3f getBasePoint3f();

	/**
	 * gets the width of this component.
	 * 
	 * @return
	 */
	float getWidth();

	/**
	 * can this object replace multiple geometry regions.
	 * 
	 * @return
	 */
	boolean replacesMultiple();

	/**
	 * returns a reference to this component's parentEntity.
	 * 
	 * @return
	 */
	EntityObject getParentEntity();

	/**
	 * there must be a one to one relationship between this substring and which
	 * LW component to swap this for.
	 * 
	 * @return
	 */
	String getSubComponentTagToReplace();

	/**
	 * what was the old option name before we replaced ourselves.
	 * 
	 * @return
	 */
	String getLightWeightTypeForRestore();

	/**
	 * clear resources on this object so it can be replaced.
	 */
	void destroy();

	/**
	 * report to this object that it has been replaced and passes the old LW
	 * type to allow for easier roll-backing.
	 */
	void setTypeSwappedFrom(String oldLWType);

	/**
	 * return true if the component can be replaced.
	 * 
	 * @return
	 */
	boolean canBeReplaced();

}
