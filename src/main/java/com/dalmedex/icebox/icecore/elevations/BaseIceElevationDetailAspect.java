/*
 * Shared base for elevation detail aspects: assignHost stores the served entity, which subclasses
 * read through getHostEntity, and initialize does nothing.
 */
package com.dalmedex.icebox.icecore.elevations;

import com.dalmedex.icebox.icecore.entity.IceEntity;

public abstract class BaseIceElevationDetailAspect implements
		IceElevationDetailAspect {

	private IceEntity hostEntity;
	
	public void assignHost(IceEntity host) {
		this.hostEntity = host;

	}

	public void initialize() {
		
	}

	protected IceEntity getHostEntity() {
		return hostEntity;
	}
	
}
