/*
 * Supplies the elevation class for an EntityObject host by asking the host for it. assignHost
 * rejects other host types and must be called before getElevationClass.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;

public class LegacyElevationMasterProvisoryAspect implements IceElevationMasterProvisoryAspect, IceAspectInitialization {

	private EntityObject hostEntity;

	@Override
	public void assignHost(IceEntity host) {
		if (!(host instanceof EntityObject))
			throw new IllegalArgumentException("The legacy elevation master aspect can only be applied to EntityObjects");

		hostEntity = (EntityObject)host;
	}

	@Override
	public void initialize() {
        // No Action
	}

	@Override
	public Class<? extends ElevationEntity> getElevationClass() {
		return hostEntity.getElevationClass();
	}


}
