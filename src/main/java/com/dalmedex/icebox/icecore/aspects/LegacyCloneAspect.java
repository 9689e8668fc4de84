/*
 * Implements the clone aspect by cloning the EntityObject host and casting the copy to IceEntity.
 * assignHost rejects other host types and must run before clone.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.EntityObject;

public class LegacyCloneAspect implements IceCloneProvisoryAspect, IceAspectInitialization {

	private EntityObject hostEntity;

	@Override
	public IceEntity clone() {
		return (IceEntity)hostEntity.clone();
	}

	@Override
	public void assignHost(IceEntity host) {
		if (!(host instanceof EntityObject))
			throw new IllegalArgumentException("The legacy clone aspect can only be applied to EntityObjects");

		hostEntity = (EntityObject)host;
	}

	@Override
	public void initialize() {
        // No Action
	}

}
