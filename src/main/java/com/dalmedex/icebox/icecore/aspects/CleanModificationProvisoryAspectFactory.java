/*
 * Builds a new CleanModificationProvisoryAspect on each build call, offered as the
 * IceModificationProvisoryAspect whose lifetime matches its host's.
 */
package com.dalmedex.icebox.icecore.aspects;

public class CleanModificationProvisoryAspectFactory implements
		IceAspectFactory<IceModificationProvisoryAspect> {
	@Override
	public IceModificationProvisoryAspect build() {
		return new CleanModificationProvisoryAspect();
	}

	@Override
	public Class<IceModificationProvisoryAspect> getExpectedInterface() {
		return IceModificationProvisoryAspect.class;
	}

	@Override
	public AspectLifetime getExpectedLifetime() {
		return AspectLifetime.SAME_AS_HOST;
	}
}
