/*
 * Supplies attribute aspects: each build call returns a new StandaloneAttributesProvisoryAspect,
 * offered under the IceAttributesProvisoryAspect interface.
 */
package com.dalmedex.icebox.icecore.aspects;

public class StandaloneAttributesProvisoryAspectFactory implements IceAspectFactory<IceAttributesProvisoryAspect>
{

	@Override
	public IceAttributesProvisoryAspect build()
	{
		// The new aspect has no host until assignHost receives an EntityObject; any other host is
		// rejected with IllegalArgumentException.
		return new StandaloneAttributesProvisoryAspect();
	}

	@Override
	public Class<IceAttributesProvisoryAspect> getExpectedInterface()
	{
		return IceAttributesProvisoryAspect.class;
	}

	@Override
	public AspectLifetime getExpectedLifetime()
	{
		return AspectLifetime.SAME_AS_HOST;
	}

}
