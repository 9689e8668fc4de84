/*
 * Builds a new LegacySerializerProvisoryAspect on each build call, typed as
 * IceSerializerProvisoryAspect. It has the same expected interface and TEMPORARY lifetime as
 * CleanSerializerProvisoryAspectFactory and differs only in the class it builds.
 */
package com.dalmedex.icebox.icecore.aspects.factories;

import com.dalmedex.icebox.icecore.aspects.AspectLifetime;
import com.dalmedex.icebox.icecore.aspects.BasicAspectFactory;
import com.dalmedex.icebox.icecore.aspects.IceSerializerProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacySerializerProvisoryAspect;

public class LegacySerializerProvisoryAspectFactory extends BasicAspectFactory<IceSerializerProvisoryAspect>
{

	@Override
	public IceSerializerProvisoryAspect build()
	{
		return new LegacySerializerProvisoryAspect();
	}

	@Override
	public Class<IceSerializerProvisoryAspect> getExpectedInterface()
	{
		return IceSerializerProvisoryAspect.class;
	}

	@Override
	public AspectLifetime getExpectedLifetime()
	{
		return AspectLifetime.TEMPORARY;
	}
	
}
