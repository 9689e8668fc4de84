/*
 * Base IceInstawallAspect that stores its host for subclasses and answers yes to all three
 * wallability queries; subclasses override the ones that should be refused.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

public abstract class BasicEdgewallAspect implements IceInstawallAspect {

	private IceEntity host;

	@Override
	public void assignHost(IceEntity hostEntity) {
		this.host = hostEntity;
	}

	@Override
	public void initialize() {}

	@Override
	public boolean isInstaWallable() {
		return true;
	}

	@Override
	public boolean isCenterWallable() {
		return true;
	}

	@Override
	public boolean isEdgeWallable() {
		return true;
	}

	protected IceEntity getHostEntity() {
		return host;
	}
}
