package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * A minimal base implementation of {@link IceAspect} that keeps track of its host entity.
 * 
 * 
 */
public class BasicAspect implements IceAspect, IceAspectInitialization {

	/**
	 * This is null until assignHost. Once set it is never null, and a later assignHost replaces
	 * it.
	 */
	private IceEntity hostEntity;

	@Override
	public void assignHost(IceEntity hostEntity) {
		if (hostEntity == null) {
			throw new IllegalArgumentException(getClass().getName() + "::assignHost never expects a null host.");
		}

		this.hostEntity = hostEntity;
	}

	@Override
	public void initialize() {
		// Basic aspects have no initialization contract that needs fulfillment.
	}

	/**
	 * This method is available to sub classes to get hold of the host entity.
	 * 
	 */
	protected IceEntity getHostEntity(){
		return hostEntity;
	}
}
