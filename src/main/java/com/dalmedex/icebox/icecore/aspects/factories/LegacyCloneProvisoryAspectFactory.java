/*
 * Builds a new LegacyCloneAspect on each build call, typed as IceCloneProvisoryAspect. It has the
 * same expected interface and TEMPORARY lifetime as CleanCloneProvisoryAspectFactory and differs
 * only in the class it builds.
 */
package com.dalmedex.icebox.icecore.aspects.factories;

import com.dalmedex.icebox.icecore.aspects.AspectLifetime;
import com.dalmedex.icebox.icecore.aspects.BasicAspectFactory;
import com.dalmedex.icebox.icecore.aspects.IceCloneProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyCloneAspect;

public class LegacyCloneProvisoryAspectFactory extends BasicAspectFactory<IceCloneProvisoryAspect>
{

	@Override
	public IceCloneProvisoryAspect build()
	{
		return new LegacyCloneAspect();
	}

	@Override
	public Class<IceCloneProvisoryAspect> getExpectedInterface()
	{
		return IceCloneProvisoryAspect.class;
	}

	@Override
	public AspectLifetime getExpectedLifetime()
	{
		return AspectLifetime.TEMPORARY;
	}
	
}
