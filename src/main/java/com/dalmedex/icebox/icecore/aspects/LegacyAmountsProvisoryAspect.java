/*
 * Adapts an EntityObject host to the amounts aspect by forwarding count queries to it. assignHost
 * must run first, since every getter reads the host field that it sets.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;

public final class LegacyAmountsProvisoryAspect implements IceAmountsProvisoryAspect, IceAspectInitialization {

	private EntityObject hostEntity;

	@Override
	public void assignHost(IceEntity host) {
		if (!(host instanceof EntityObject))
			throw new IllegalArgumentException("The legacy amounts aspect can only be applied to EntityObjects");

		hostEntity = (EntityObject)host;
	}

	@Override
	public void initialize() {
        // No Action
	}

	@Override
	public int getCount() {
		return hostEntity.getCount();
	}

	@Override
	public int getOwnCount() {
		return hostEntity.getEntityOwnCount();
	}

	@Override
	public float getQuantity() {
		// Hosts that are not a TypeableEntity have no item quantity, so 1.0 is returned for them.
		return hostEntity instanceof TypeableEntity ? ((TypeableEntity)hostEntity).getItemQuantity() : 1.0f;
	}
}
