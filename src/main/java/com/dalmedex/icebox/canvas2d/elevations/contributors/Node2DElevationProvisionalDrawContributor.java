package com.dalmedex.icebox.canvas2d.elevations.contributors;

import com.dalmedex.icebox.canvas2d.elevations.Ice2DElevationProvisionalDrawContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DNode;

/**
 * Keeps a single node in one field. The entity argument is never used to look it up, so one
 * instance tracks one contribution at a time.
 */
public class Node2DElevationProvisionalDrawContributor<T extends Ice2DNode>
	extends Base2DElevationProvisionalDrawContributor {

	/**
	 * The contribution to the scene graph being looked after by the contributor.
	 */
	private T contribution;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.canvas2d.elevations.contributors.Base2DElevationProvisionalDrawContributor
	 * #attachContribution(com.dalmedex.icebox.icecore.entity.IceEntity,
	 * com.dalmedex.icebox.canvas2d.elevations.Ice2DElevationProvisionalDrawContext
	 * )
	 */
	@Override
	protected void attachContribution(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {
		// Adds the stored node to the context's container.
		contextDraw.getContainer().add(contribution);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.canvas2d.elevations.contributors.Base2DElevationProvisionalDrawContributor
	 * #contributionExists(com.dalmedex.icebox.icecore.entity.IceEntity)
	 */
	@Override
	protected boolean contributionExists(IceEntity entity) {

		return contribution != null;
	}

	@Override
	protected void destroyContribution(IceEntity entity) {
		// Removes the node from the scene graph before dropping the reference, so it does not stay
		// attached.
		detachContribution(entity);
		contribution = null;
	}

	@Override
	public void detachContribution(IceEntity entity) {

		// The shown callers reach this only when a contribution exists. A node with no parent is
		// left as it is.
		if (contribution.getParent() != null)
			contribution.removeFromParent();
	}

	/**
	 * Gets access to the contribution stored by this node in its current state.
	 * 
	 * @return The scene graph node added to contribution.
	 */
	protected T getContribution() {
		return contribution;
	}

	/**
	 * Sets the node in the state machine
	 * 
	 * @param contribution
	 *            The contribution to make in the state machine.
	 */
	protected void setContribution(T contribution) {
		this.contribution = contribution;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.canvas2d.elevations.contributors.Base2DElevationProvisionalDrawContributor
	 * #createContributionAndAttach(com.dalmedex.icebox
	 * .icecore.entity.IceEntity,
	 * com.dalmedex.icebox.canvas2d.elevations.Ice2DElevationProvisionalDrawContext
	 * )
	 */
	@Override
	protected void createContributionAndAttach(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {

		// The node is added directly and never stored, so contributionExists and later withdraws
		// do not see it.
		Ice2DNode node = buildContribution(entity, contextDraw);
		
		if(node != null)
			contextDraw.getContainer().add(node);
	}

	protected T buildContribution(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {
		// By default nothing is built, so temporary draws add nothing until a subclass overrides
		// this.
		return null;
	}
}
