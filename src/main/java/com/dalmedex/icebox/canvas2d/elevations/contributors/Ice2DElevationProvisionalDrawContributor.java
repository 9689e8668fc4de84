package com.dalmedex.icebox.canvas2d.elevations.contributors;

import com.dalmedex.icebox.canvas2d.elevations.Ice2DElevationProvisionalDrawContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * Facade to the elevation provisional draw methodology.
 */
public interface Ice2DElevationProvisionalDrawContributor {

	/**
	 * Notitifies the contributor to act as if an entity is newly being made
	 * visible in the {@link Ice2DContainer} context.
	 * 
	 * @param entity
	 *            An instance of {@link IceEntity}.
	 * 
	 * @param contextDraw
	 *            An instance of the context, which implements the
	 *            {@link Ice2DElevationProvisionalDrawContext} interface.
	 */
	public void contribute(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw);

	/**
	 * Notifies the contributor to act as if the entity is no longer being
	 * rendered.
	 * 
	 * @param entity
	 *            An instance of {@link IceEntity}.
	 */
	public void detach(IceEntity entity);

	/**
	 * Notifies the contributor to act as if an entity has become invisible to
	 * the view. Contribution may not exist.
	 * 
	 * @param entity
	 *            An instance of {@link IceEntity}.
	 */
	public void withdraw(IceEntity entity);
}
