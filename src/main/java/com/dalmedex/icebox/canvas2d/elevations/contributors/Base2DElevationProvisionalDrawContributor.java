package com.dalmedex.icebox.canvas2d.elevations.contributors;

import com.dalmedex.icebox.canvas2d.elevations.Ice2DElevationProvisionalDrawContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * The quality (or condition) this class provides is meant to allow the caller
 * to know (or to recognize) when the drawing of an IceEntity would cause a
 * Ice2DNode object(s) to be contributed. The ability to contribute in the scene
 * graph needs to be handled by this class 
 * (subclasses to be precise).
 */
public class Base2DElevationProvisionalDrawContributor implements
		Ice2DElevationProvisionalDrawContributor {

	/**
	 * Notifies the contributor to act as if the entity is no longer being
	 * rendered.
	 * 
	 * @param entity
	 *            An instance of {@link IceEntity}.
	 */
	@Override
	public void detach(IceEntity entity) {

		// This guard lets detachContribution assume a contribution exists. With the default
		// contributionExists this does nothing.
		if (contributionExists(entity))
			detachContribution(entity);
	}

	/**
	 * Detaches, removes, from the scene graph the passed entity's contribution.
	 * 
	 * @param entity
	 *            An instance of a {@link IceEntity} to contribute to.
	 */
	public void detachContribution(IceEntity entity) {

	}

	/**
	 * Notifies the contributor to act as if an entity is newly being made
	 * visible in the Ice2DContainer context.
	 */
	@Override
	public void contribute(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {

		// Runs on every path, including disabled and temporary draws. afterContribution likewise
		// always runs last.
		beforeContribution(entity, contextDraw);

		// Store this for contribution logic.
		boolean isRequestingAdHocContribution = contextDraw.isTemporary();

		// A disabled entity loses its stored contribution only on non-temporary draws. Temporary
		// draws never read or change stored state, and in
		// Node2DElevationProvisionalDrawContributor each temporary draw adds a newly built node.
		if (!isContributionEnabled(entity, contextDraw)) {
			// A disabled contribution is only kept track of for non-temporary draws.
			if (!isRequestingAdHocContribution && contributionExists(entity))
				destroyContribution(entity);

		}
		else {
			// Temporary draws need no bookkeeping.
			if (isRequestingAdHocContribution)
				createContributionAndAttach(entity, contextDraw);
			else {
				// The recreate check applies only to a stored contribution. Destroying it here
				// sends this pass down the new-contribution branch.
				if (contributionExists(entity)
						&& shouldRecreateContribution(entity, contextDraw)) {
					destroyContribution(entity);
				}
				// Checked again after the possible destroy above, so a rebuilt node is treated as
				// new.
				if (!contributionExists(entity)) {
					// Creation may store nothing, for example a zero-size legacy entity, so
					// existence is checked again before updating.
					createContribution(entity, contextDraw);
					// Only proceed if the creation produced a contribution.
					if (contributionExists(entity)) {
						// A new node receives its updates before it is attached, so it enters the
						// scene graph fully set up.
						updateRecentContribution(entity, contextDraw);
						updateContributionCommon(entity, contextDraw);
						attachContribution(entity, contextDraw);

					}
				}
				else {
					// A reused node gets the older-node update and then the common one. It is
					// reattached only when shouldReattachContribution allows it.
					updateOlderContribution(entity, contextDraw);
					updateContributionCommon(entity, contextDraw);
					if (shouldReattachContribution(entity, contextDraw))
						attachContribution(entity, contextDraw);
				}
			}
		}

		// Runs even when no contribution was made.
		afterContribution(entity, contextDraw);
	}

	/**
	 * Notifies the contributor to act as if an entity has become invisible to
	 * the view. Contribution may not exist.
	 * 
	 * @param entity
	 *            An instance of {@link IceEntity}.
	 */
	@Override
	public void withdraw(IceEntity entity) {

		// Unlike detach, this destroys the contribution, so the next contribute builds it again.
		if (contributionExists(entity))
			destroyContribution(entity);
	}

	/**
	 * This method gets called before the rest of the contribution logic actions
	 * are executed.
	 * 
	 * Any pre-work (like debugging tasks) that should be done before the
	 * contribution should be placed in this method's implementation.
	 * 
	 * @param entity
	 *            The {@link IceEntity} to contribute.
	 * @param contextDraw
	 *            An instance of the context, which implements the
	 *            {@link Ice2DElevationProvisionalDrawContext} interface.
	 */
	protected void beforeContribution(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {

	}

	/**
	 * This method is the opposite of
	 * beforeContribution(IceEntity,Ice2DElevationProvisionalDrawContext)
	 * 
	 * This method gets called after the rest of the contribution logic actions
	 * are executed.
	 * 
	 * Any post-work (like debugging tasks) that should be done after the
	 * contribution should be placed in this method's implementation.
	 * 
	 * @param entity
	 *            The {@link IceEntity} to contribute.
	 * @param contextDraw
	 *            An instance of the context, which implements the
	 *            {@link Ice2DElevationProvisionalDrawContext} interface.
	 */
	protected void afterContribution(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {

	}

	/**
	 * Creates the contribution into the target object and attach it to the
	 * scene graph.
	 * 
	 * @param entity
	 *            The IceEntity to contribute.
	 * @param contextDraw
	 *            An instance of the context, which implements the
	 *            {@link Ice2DElevationProvisionalDrawContext} interface.
	 */
	protected void createContributionAndAttach(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {

	}

	/**
	 * Returns true when an existing contribution should be reattached to the
	 * scene graph.
	 * 
	 * @param entity
	 *            The IceEntity to contribute.
	 */
	protected boolean shouldReattachContribution(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {
		// By default an existing contribution is never reattached.
		return false;
	}

	/**
	 * Returns true when an entity's contribution should be rebuilt.
	 * 
	 * @param entity
	 *            The IceEntity to contribute.
	 */
	protected boolean shouldRecreateContribution(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {
		// By default an existing contribution is always reused.
		return false;
	}

	/**
	 * Updates the already-built, already-existing contribution.
	 * 
	 * @param entity
	 *            The IceEntity to contribute.
	 * @param contextDraw
	 *            An instance of the context, which implements the
	 *            {@link Ice2DElevationProvisionalDrawContext} interface.
	 */
	protected void updateOlderContribution(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {

	}

	/**
	 * Updates the state of the current contribution, or the most recently made
	 * contribution.
	 * 
	 * @param entity
	 *            The IceEntity to contribute.
	 * @param contextDraw
	 *            An instance of the context, which implements the
	 *            {@link Ice2DElevationProvisionalDrawContext} interface.
	 */
	protected void updateRecentContribution(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {

	}

	/**
	 * Updates the state of the current contribution and the contribution that
	 * was reused and already attached to the graph.
	 * 
	 * @param entity
	 *            The IceEntity to contribute.
	 * @param contextDraw
	 *            An instance of the context, which implements the
	 *            {@link Ice2DElevationProvisionalDrawContext} interface.
	 */
	protected void updateContributionCommon(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {
	}

	/**
	 * Destroys the contribution and prevents it from leaking.
	 * 
	 * @param entity
	 *            The IceEntity to contribute.
	 */
	protected void destroyContribution(IceEntity entity) {

	}

	/**
	 * Attaches a contribution to the scene graph.
	 * 
	 * @param entity
	 *            The IceEntity to contribute.
	 * @param contextDraw
	 *            An instance of the context, which implements the
	 *            {@link Ice2DElevationProvisionalDrawContext} interface.
	 */
	protected void attachContribution(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {

	}

	/**
	 * Checks to see if the scene graph contribution already exists.
	 * 
	 * @param entity
	 *            The IceEntity to contribute.
	 */
	protected boolean contributionExists(IceEntity entity) {
		// With this default, detach and withdraw do nothing, and non-temporary draws stop right
		// after createContribution. Subclasses that store a node must override it.
		return false;
	}

	/**
	 * Creates the contribution for the entity without attaching it to the
	 * scene graph.
	 * 
	 * @param entity
	 *            The IceEntity in question.
	 * @param contextDraw
	 *            An instance of the context, which implements the
	 *            {@link Ice2DElevationProvisionalDrawContext} interface.
	 */
	protected void createContribution(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {

	}

	/**
	 * Checks to see if the contribution for the entity should currently be
	 * made.
	 * 
	 * @param entity
	 *            The IceEntity in question.
	 * @return true if the contribution is enabled; otherwise false.
	 */
	protected boolean isContributionEnabled(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {
		// Enabled for every entity by default.
		return true;
	}
}
