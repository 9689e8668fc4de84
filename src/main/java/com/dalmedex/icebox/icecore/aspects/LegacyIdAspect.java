/*
 * Forwards id reads, id writes and unique-id lookups to an EntityObject host.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.EntityObject;

public class LegacyIdAspect implements IceIdAspect, IceAspectInitialization {

	private EntityObject host;

	@Override
	public void assignHost(IceEntity host) {
		// The cast is unchecked, so a host that is not an EntityObject fails here with
		// ClassCastException.
		this.host = (EntityObject)host;
	}

	@Override
	public void initialize() {
        // No Action
	}

	@Override
	public String getId() {
		return host.getId();
	}

	@Override
	public void setId(String id) {
		host.setId(id);

	}

	@Override
	public long getUniqueId() {
		return host.getUniqueId();
	}
}
