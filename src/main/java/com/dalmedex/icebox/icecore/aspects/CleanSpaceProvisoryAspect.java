/*
 * Keeps the host's transform relative to its parent and a cached world transform, both 4x4 double
 * matrices starting at identity. calculateWorldSpace rebuilds the world matrix from the nearest
 * ancestor that has a space aspect and then has the children recalculated. The double getters
 * return the live matrices, so callers change relative space in place. The float getters return
 * new copies.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.SpaceAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;

public class CleanSpaceProvisoryAspect implements IceSpaceProvisoryAspect, IceAspectInitialization {
	private IceEntity hostEntity;

	private Matrix4d worldSpace = new Matrix4d();
	private Matrix4d relativeSpace;

	public CleanSpaceProvisoryAspect() {
		this.worldSpace.setIdentity();

		this.relativeSpace = new Matrix4d();
		this.relativeSpace.setIdentity();
	}

	@Override
	public void assignHost( final IceEntity hostEntity ) {
		this.hostEntity = hostEntity;
	}

	@Override
	public void initialize() {
	}

	public IceEntity getHostEntity() {
		return this.hostEntity;
	}

	@Override
	public Matrix4d getWorldSpace() {
		return this.worldSpace;
	}

	@Override
	public Matrix4f getWorldSpaceFloat() {
		return new Matrix4f( this.worldSpace );
	}

	/**
	 * Ancestors without a space aspect are skipped, and only the nearest one's stored world matrix
	 * is used, so it must already be current; with no such ancestor, world equals relative.
	 */
	@Override
	public void calculateWorldSpace() {
		this.worldSpace.setIdentity();

		IceEntity parentEntity = NodeAspectUtilities.getParent( this.hostEntity );

		while ( parentEntity != null ) {
			final IceSpaceProvisoryAspect parentSpaceAspect = parentEntity.findAspect( IceSpaceProvisoryAspect.class );

			if ( parentSpaceAspect != null ) {
				this.worldSpace.mul( parentSpaceAspect.getWorldSpace() );

				break;
			}

			parentEntity = NodeAspectUtilities.getParent( parentEntity );
		}

		// World is ancestor world times relative. For example, an ancestor translated by (1,0,0)
		// and a relative translation of (0,2,0) give a world translation of (1,2,0).
		this.worldSpace.mul( this.relativeSpace );

		SpaceAspectUtilities.calculateWorldSpaceChildren( this.hostEntity );
	}

	@Override
	public Matrix4d getRelativeSpace() {
		return this.relativeSpace;
	}

	@Override
	public Matrix4f getRelativeSpaceFloat() {
		return new Matrix4f( this.relativeSpace );
	}
}
