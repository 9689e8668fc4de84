/*
 * Exposes deletion hooks for any IceEntity host and forwards them only when the host is an
 * EntityObject. Other hosts are never user-deletable, and the other calls do nothing for them.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.EntityObject;

public class LegacyDeletableAspect implements IceDeletableAspect, IceAspectCloning, IceAspectInitialization {

	private IceEntity host;

	/**
	 * Any host type is accepted here, so each method checks the type itself before forwarding.
	 */
	@Override
	public void assignHost(IceEntity host) {
		this.host = host;
	}

	protected IceEntity getHost() {
		return host;
	}

	@Override
	public void initialize() {
        // No Action
	}

	@Override
	public void cloneTo(IceEntity copy) {
		// No Action
	}

	@Override
	public boolean isUserDeletable() {
		return host instanceof EntityObject ? ((EntityObject)host).isUserDeletable() : false;
	}

	@Override
	public void handlePreDelete() {
		if (host instanceof EntityObject)
			((EntityObject)host).handlePreDelete();
	}

	@Override
	public void setDeletedByUser(boolean userDeleted) {
		if (host instanceof EntityObject)
			((EntityObject)host).setDeletedByUser(userDeleted);

	}
}
