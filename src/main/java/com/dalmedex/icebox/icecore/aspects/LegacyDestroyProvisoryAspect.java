/*
 * Destroys an EntityObject host by calling the host's own destroy() when its class overrides that
 * method, and otherwise through the parent aspect's destroy. destroyHost performs the legacy
 * destruction with a listener notice and a full flag set.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.BitSet;

import net.lanmerex.icelib.main.EntityObject;

public class LegacyDestroyProvisoryAspect extends AspectsCleaningDestroyProvisoryAspect {

	/**
	 * An empty parameter list, so the override lookup matches a no-argument destroy().
	 */
	private static Class<?>[] getDestroyParameters = new Class<?>[0];

	@Override
	public void destroy() {

		// If a host call is awaiting acknowledgement, it is acknowledged and the parent aspect's
		// destroy runs, instead of calling the host's destroy() again.
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement())
			HostEntityCallOnThread.acknowledgeHostCall();
		else if (getOverrideStatus(getExpectedClassForDestroy(), "destroy", getDestroyParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
			((EntityObject)getHostEntity()).destroy();
			return;
		}

		// Otherwise do a deep clean of the hostEntity and release the aspects as normal
		super.destroy();
	}

	@Override
	public void assignHost(IceEntity host) {
		if (!(host instanceof EntityObject))
			throw new IllegalArgumentException("The legacy solve aspect can only be applied to EntityObjects");

		super.assignHost(host);
	}

	@Override
	public void destroyHost() {
		// Cast is safe from assert on assignHost.
		EntityObject entity = (EntityObject)getHostEntity();
		entity.notifyIceListener(2);
		// BitSet.set has an exclusive upper bound, so set(0,5, true) turns on bits 0 to 4, which
		// makes five true flags passed to destroy.
		BitSet bs = new BitSet(5);
		bs.set(0,5, true);
		entity.destroy(bs);
	}

	protected Class<?> getExpectedClassForDestroy() {
		return EntityObject.class;
	}

	protected IceMethodOverrideDetector.OverrideStatus getOverrideStatus(Class<?> expectedType, String Method, Class<?>[] parameters) {
		return MethodOverrideDetectorObtainer.get().getOverrideStatus(getHostEntity(), expectedType, Method, parameters);
	}
}
