/*
 * Builds a new LegacyModificationProvisoryAspect on each call. It registers that aspect under
 * IceModificationProvisoryAspect, with a lifetime tied to its host.
 */
package com.dalmedex.icebox.icecore.aspects;

public class LegacyModificationProvisoryAspectFactory implements IceAspectFactory<IceModificationProvisoryAspect> {
    @Override
    public IceModificationProvisoryAspect build() {
        return new LegacyModificationProvisoryAspect();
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
