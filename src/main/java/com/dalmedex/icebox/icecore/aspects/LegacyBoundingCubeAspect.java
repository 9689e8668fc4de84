/*
 * Forwards bounding-cube queries to a TransformableEntity host, including filling a
 * caller-supplied matrix and computing the top-level world matrix through Utility3D.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Utility3D;

public class LegacyBoundingCubeAspect extends BaseIceBoundingAspect {

	private TransformableEntity hostEntity;

	@Override
	public void assignHost(IceEntity host) {
		// A wrong host type throws IllegalStateException here, where the other legacy aspects in
		// this package throw IllegalArgumentException.
		if (!(host instanceof TransformableEntity))
			throw new IllegalStateException("LegacyBoundingCubeAspect can only support TransformableEntity");

		hostEntity = (TransformableEntity)host;
	}

	@Override
	public void initialize() {
        // No Action
	}

	@Override
	public BoundingCube getBoundingCube() {
		return hostEntity.getBoundingCube();
	}

	@Override
	public void calculateBoundingCubeMatrix(Matrix4f storage) {
		hostEntity.calcEntityBoundingCubeMatrix(storage);
	}

	@Override
	public Matrix4f getOnlyTopLevelWorldMatrix() {
		return Utility3D.getOnlyTopLevelWorldMatrix(this.hostEntity);
	}

	/**
	 * Gives subclasses the host, which stays null until assignHost runs.
	 */
	protected TransformableEntity getHostEntity() {
		return hostEntity;
	}
}
