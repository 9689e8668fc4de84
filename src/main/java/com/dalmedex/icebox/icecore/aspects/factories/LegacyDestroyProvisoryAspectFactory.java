/*
 * Builds a new LegacyDestroyProvisoryAspect on each build call and declares
 * IceDestroyProvisoryAspect as its expected interface and TEMPORARY as its expected lifetime.
 */
package com.dalmedex.icebox.icecore.aspects.factories;

import com.dalmedex.icebox.icecore.aspects.AspectLifetime;
import com.dalmedex.icebox.icecore.aspects.BasicAspectFactory;
import com.dalmedex.icebox.icecore.aspects.IceDestroyProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyDestroyProvisoryAspect;

public class LegacyDestroyProvisoryAspectFactory extends BasicAspectFactory<IceDestroyProvisoryAspect>
{

	@Override
	public IceDestroyProvisoryAspect build()
	{
		// Each call returns a new instance, so destroy aspect state is not shared between builds.
		return new LegacyDestroyProvisoryAspect();
	}

	@Override
	public Class<IceDestroyProvisoryAspect> getExpectedInterface()
	{
		return IceDestroyProvisoryAspect.class;
	}

	@Override
	public AspectLifetime getExpectedLifetime()
	{
		return AspectLifetime.TEMPORARY;
	}
	
}
