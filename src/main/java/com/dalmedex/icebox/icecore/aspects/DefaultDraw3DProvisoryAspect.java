package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.canvas3d.contributors.Ice3DProvisionalDrawContributor;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;

import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;

/**
 * This is provisional 3d aspect that manages a collection of providers that actually do
 * the drawing.
 */
public class DefaultDraw3DProvisoryAspect implements IceDraw3DProvisoryAspect, IceAspectInitialization {
	/** Entity that this draw aspect manages. */
	private IceEntity hostEntity;
	/** Branch group that is assigned to this aspect. */
	private IceBranchGroup branch;
	/** Collection of contributors to drawing. */
	private Collection<Ice3DProvisionalDrawContributor> contributors = new ArrayList<Ice3DProvisionalDrawContributor>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalmedex.icebox.icecore.aspects.IceDraw3DProvisoryAspect#addContributor
	 * (com.dalmedex.icebox.canvas3d.contributors.Ice3DProvisionalDrawContributor)
	 */
	public void addContributor(Ice3DProvisionalDrawContributor contributor) {
		// Duplicates are kept, so a contributor added twice contributes and withdraws twice.
		contributors.add(contributor);
	}

	/**
	 * Add a branch to the container under this entity. In it's most basic form, it simply calls
	 * {@link TransformableEntity#addToSceneGraphRoot(Group, GroupNode)} on the given entity. It
	 * can be overridden to change how the branch is attached.
	 * 
	 * @param entity
	 *            The entity that is adding the elements.
	 * @param whereTo
	 *            the container group
	 * @param branch
	 *            the branch to add
	 */
	public void addBranchToContainer(IceEntity entity, Group whereTo, GroupNode branch) {
		/**
		 * Use the provided entity so that implementations can modify the behavior of this
		 * operation.
		 */
		((TransformableEntity) entity).addToSceneGraphRoot(whereTo, branch);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAspect#assignHost(com.dalmedex.icebox
	 * .icecore.entity.IceEntity)
	 */
	public void assignHost(IceEntity node) {
		hostEntity = node;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceDraw3DProvisoryAspect#clearContributors()
	 */
	public void clearContributors() {
		contributors.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalmedex.icebox.icecore.aspects.IceDraw3DProvisoryAspect#draw(int,
	 * org.xith3d.scenegraph.Group)
	 */
	public void draw(int od, Group whereTo) {
		// We will only draw if this is set to true.
		if (shouldDraw()) {
			// A new branch replaces the field on every draw, and draw never detaches the previous
			// one; only erase does that. The host must be Paintable for the branch constructor. It
			// must also be a TransformableEntity, because publishToLegacy casts it.
			IceEntity host = getHostEntity();
			// Build the branch group.
			//
			branch = new IceBranchGroup((Paintable) host);
			// Have all of the draw contributors draw to this branch.
			//
			for (Ice3DProvisionalDrawContributor contributor : contributors) {
				// Contributors run in the order they were added, and all write into the same
				// branch.
				contributor.contribute(od, getHostEntity(), branch);
			}
			// Check for 3d content. If there is no 3d content, we shall not
			// have a branch group.
			//
			if (isBranchValid(branch)) {
				// Add this branch to the root.
				//
				addBranchToContainer(host, whereTo, branch);
			}
		} else {
			/**
			 * We explicity erase in else block do that the draw method is not every expected to
			 * erase from the whereTo group.
			 */
			erase();
		}
		// We need to update legacy architecture.
		//
		publishToLegacy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com
	 * .dalmedex.icebox.icecore.aspects.IceDraw3DProvisoryAspect#erase()
	 */
	public void erase() {
		boolean shouldUpdate = false;

		// With no branch, erase does nothing, not even publish, so calling it twice is harmless.
		if (branch != null) {

			// Determine whether or not we need to publish to legacy code. If
			// we're erasing what was published there we need to remove the
			// reference.
			//
			if (getHostEntity() instanceof TransformableEntity
					&& branch == ((TransformableEntity) getHostEntity()).iceBranch) {
				// The legacy iceBranch field is cleared only when it still holds this branch. A
				// different branch published there is left alone.
				shouldUpdate = true;
			}

			/**
			 * Send a message to all contributors that we are erasing this entity and they are to
			 * perform any drawing operations that may need to happen BEFORE we perform the
			 * {@link IceBranchGroup#removeFromParentGroup()} call.
			 */
			for (Ice3DProvisionalDrawContributor contributor : contributors) {
				// Withdraw runs while the branch is still attached to its parent group.
				contributor.withdraw(getHostEntity());
			}

			// Now that the contributors are finished, we can drop the
			// references.
			//
			branch.removeFromParentGroup();
			// Dropping the reference makes the next erase a no-op until draw builds a new branch.
			branch = null;

			if (shouldUpdate) {
				// This publishes the now null branch, clearing iceBranch.
				publishToLegacy();
			}
		}
	}

	/**
	 * @return Returns the host entity associated with this aspect.
	 */
	protected IceEntity getHostEntity() {
		return hostEntity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAspectInitialization#initialize()
	 */
	public void initialize() {
		// no op
	}

	/**
	 * @param branch
	 *            The branch to check for valid 3d content.
	 * @return True if the branch has valid content. False otherwise.
	 */
	protected boolean isBranchValid(GroupNode branch) {
		// Entities that allow an empty branch get it attached even without any Shape3D.
		if (hostEntity instanceof EntityObject) {
			return ((EntityObject) hostEntity).allowEmptyIceBranch()
					|| Utility3D.hasShape3D(branch);
		} else {
			return Utility3D.hasShape3D(branch);
		}
	}

	/**
	 * Publish the branch group to the legacy {@link TransformableEntity#iceBranch} field.
	 */
	protected void publishToLegacy() {
		((TransformableEntity) getHostEntity()).iceBranch = branch;
	}

	/**
	 * @return True if we should draw the entity. False if this entity should be erased.
	 */
	protected boolean shouldDraw() {
		// Always true, so the default draw never takes the erase path. Subclasses override this to
		// hide the entity.
		return true;
	}
}
