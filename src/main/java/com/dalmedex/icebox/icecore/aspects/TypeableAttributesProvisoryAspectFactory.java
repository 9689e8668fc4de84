/*
 * Supplies the attribute aspect for typeable entities: build returns a new
 * TypeableAttributesProvisoryAspect, exposed as IceAttributesProvisoryAspect and living as long as
 * its host.
 */
package com.dalmedex.icebox.icecore.aspects;

public class TypeableAttributesProvisoryAspectFactory implements IceAspectFactory<IceAttributesProvisoryAspect> {
	
	@Override
	public IceAttributesProvisoryAspect build() {
		return new TypeableAttributesProvisoryAspect();
	}

	@Override
	public Class<IceAttributesProvisoryAspect> getExpectedInterface() {
		return IceAttributesProvisoryAspect.class;
	}

	@Override
	public AspectLifetime getExpectedLifetime() {
		return AspectLifetime.SAME_AS_HOST;
	}

}
