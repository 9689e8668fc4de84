/*
 * Base tweaker aspect that adds one data object per entity to a tweaker invocation, stamped with
 * the entity's id, the entity and its world transform. The transform comes from the host's
 * IceSpaceProvisoryAspect and is cached; a new matrix is copied only when the transform changes.
 * assignHost must run before any message is built.
 */
package com.dalmedex.icebox.icecore.tweaker;

import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.aspects.IceSpaceProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Matrix4f;

public abstract class AbstractTweakerAspect<T extends TransformTweakerData> implements
		IceTweakerAspect<T>, IceAspectInitialization {

	private IceEntity host;
	private Matrix4f cachedTransform = null;

	@Override
	public void assignHost(IceEntity host) {
		this.host = host;
	}

	public IceEntity getHost() {
		return host;
	}

	@Override
	public void initialize() {
	}

	/**
	 * @return true if there is an updated cached transform.
	 */
	protected boolean calculateCachedTransform() {
		IceSpaceProvisoryAspect host = getHost().findAspect(
				IceSpaceProvisoryAspect.class);
		boolean transformChanged = false;

		if (host != null) {

			// Matrices within 0.001 per element count as unchanged: a stored x of 1.0 against a
			// new 1.0005 keeps the cache and returns false.
			if (cachedTransform == null
					||

					!cachedTransform.epsilonEquals(
							host.getWorldSpaceFloat(), 0.001f)) {
				cachedTransform = new Matrix4f(host.getWorldSpaceFloat());
				transformChanged = true;
			}
		}
		return transformChanged;
	}

	public Matrix4f getCachedTransform() {
		return cachedTransform;
	}

	@Override
	public void addDataForSelectionUpdateMessage(IceEntity entity,
			long entityId, TweakerCommandInvocation<T> invocation) {
		if (addsToSelectionMessage()) {
			addDataForUpdateMessage(entity, entityId, invocation);
		}
	}

	@Override
	public void addDataForSolveUpdateMessage(IceEntity entity, long entityId,
			TweakerCommandInvocation<T> invocation) {
		if (addsToSolveMessage()) {
			addDataForUpdateMessage(entity, entityId, invocation);
		}
	}

	public void addDataForUpdateMessage(IceEntity entity,
			long entityId, TweakerCommandInvocation<T> invocation) {
		T tweakerData = createAndGetTweakerData();
		// A null result from createAndGetTweakerData means this entity adds nothing to the
		// invocation.
		if (tweakerData != null) {
			tweakerData.setUniqueId(entityId);
			tweakerData.setIceEntity(entity);
			addTransformToMessage(tweakerData);
			invocation.add(tweakerData);
		}

	}

	protected void addTransformToMessage(T tweakerData) {

		// The changed flag is ignored here; if the host has no IceSpaceProvisoryAspect the
		// transform stays null.
		calculateCachedTransform();
		tweakerData.setTransform(cachedTransform);
	}

	protected abstract T createAndGetTweakerData();

}
