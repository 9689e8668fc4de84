/*
 * Builds a new CleanSerializerProvisoryAspect on each build call and declares
 * IceSerializerProvisoryAspect as its expected interface and TEMPORARY as its expected lifetime.
 */
package com.dalmedex.icebox.icecore.aspects.factories;

import com.dalmedex.icebox.icecore.aspects.AspectLifetime;
import com.dalmedex.icebox.icecore.aspects.BasicAspectFactory;
import com.dalmedex.icebox.icecore.aspects.CleanSerializerProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSerializerProvisoryAspect;

public class CleanSerializerProvisoryAspectFactory extends BasicAspectFactory<IceSerializerProvisoryAspect>
{

	@Override
	public IceSerializerProvisoryAspect build()
	{
		// Each call returns a new instance, so serializer aspect state is never shared between two
		// builds.
		return new CleanSerializerProvisoryAspect();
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
