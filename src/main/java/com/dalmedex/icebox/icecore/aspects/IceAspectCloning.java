package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * A class which supports more context-specific clone operations than the frile
 * {@link IceCloneProvisoryAspect}.<br />
 * <br />
 * The additional interface clarifies ownership, and easily identifies that a method 
 * is <b>only</b> used for cloning.
 *
 */
public interface IceAspectCloning 
{
	/**
	 * Apply the changes by the clone onto the incoming entity, to alter its value to
	 * have had the same impact.
	 * @param entity The entity that is the target of the internal operation.
	 */
	public void cloneTo(IceEntity entity);
}
