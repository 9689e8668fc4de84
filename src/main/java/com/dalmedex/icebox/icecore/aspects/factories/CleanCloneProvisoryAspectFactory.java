/*
 * Builds a new CleanCloneProvisoryAspect on each build call and declares IceCloneProvisoryAspect
 * as its expected interface and TEMPORARY as its expected lifetime.
 */
package com.dalmedex.icebox.icecore.aspects.factories;

import com.dalmedex.icebox.icecore.aspects.AspectLifetime;
import com.dalmedex.icebox.icecore.aspects.BasicAspectFactory;
import com.dalmedex.icebox.icecore.aspects.CleanCloneProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceCloneProvisoryAspect;

public class CleanCloneProvisoryAspectFactory extends BasicAspectFactory<IceCloneProvisoryAspect>
{

	@Override
	public IceCloneProvisoryAspect build()
	{
		// Each call returns a new instance, so no clone aspect state is shared between builds.
		return new CleanCloneProvisoryAspect();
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
