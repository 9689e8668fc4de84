/*
 * Adapts a legacy EntityObject host to the space-provisory aspect interface by forwarding requests
 * for world and parent-relative matrices to the host. assignHost must run first, since every other
 * method dereferences the stored host. The double-precision getters build a new Matrix4d from the
 * host's float matrix, while the float getters return the host's result directly. Hosts that are
 * not a TransformableEntity report identity as their relative space.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;

public class LegacySpaceProvisoryAspect implements IceSpaceProvisoryAspect, IceAspectInitialization {
	/**
	 * Shared identity matrices returned for hosts that are not transformable; the static block
	 * below sets them, because the vecmath default constructor yields an all-zero matrix.
	 */
	private static final Matrix4f IDENTITY_MATRIX_FLOAT = new Matrix4f();
	private static final Matrix4d IDENTITY_MATRIX_DOUBLE = new Matrix4d();
	private EntityObject hostEntity;
	
	static {
		IDENTITY_MATRIX_FLOAT.setIdentity();
		IDENTITY_MATRIX_DOUBLE.setIdentity();
	}
	
	@Override
	public void assignHost(IceEntity hostEntity) {
		// A null argument also fails instanceof and is rejected here.
		if (!(hostEntity instanceof EntityObject)) {
			throw new IllegalArgumentException(
					"LegacySpaceProvisoryAspect::assignHost is for legacy "
							+ "purposes and required being hosted on an EntityObject or one "
							+ "of its descendants.");
		}
		this.hostEntity = (EntityObject) hostEntity;
	}

	@Override
	public void initialize() {
	}

	public IceEntity getHostEntity() {
		return this.hostEntity;
	}
	
	@Override
	public Matrix4d getWorldSpace() {
		return new Matrix4d(this.hostEntity.getEntWorldSpaceMatrix()); 
	}

	@Override
	public Matrix4f getWorldSpaceFloat() {
		return this.hostEntity.getEntWorldSpaceMatrix(); 
	}

	@Override
	public void calculateWorldSpace() {
		this.hostEntity.calculateEntityWorldSpaceMatrix();
	}

	@Override
	public Matrix4d getRelativeSpace() {
		if (this.hostEntity instanceof TransformableEntity) {
			return new Matrix4d(((TransformableEntity) this.hostEntity).getEntParentSpaceMatrix());
		} else {
			return LegacySpaceProvisoryAspect.IDENTITY_MATRIX_DOUBLE;
		}
	}

	@Override
	public Matrix4f getRelativeSpaceFloat() {
		if (this.hostEntity instanceof TransformableEntity) {
			return ((TransformableEntity) this.hostEntity).getEntParentSpaceMatrix();
		} else {
			return LegacySpaceProvisoryAspect.IDENTITY_MATRIX_FLOAT;
		}
	}

	
}
