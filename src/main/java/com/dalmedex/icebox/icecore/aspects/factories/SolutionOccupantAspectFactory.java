/*
 * Builds a new DefaultSolutionOccupantAspect on each build call and declares
 * SolutionOccupantAspect as its expected interface.
 */
package com.dalmedex.icebox.icecore.aspects.factories;

import com.dalmedex.icebox.icecore.aspects.AspectLifetime;
import com.dalmedex.icebox.icecore.aspects.BasicAspectFactory;
import com.dalmedex.icebox.icecore.aspects.DefaultSolutionOccupantAspect;
import com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect;

public class SolutionOccupantAspectFactory extends BasicAspectFactory<SolutionOccupantAspect>
{
	@Override
	public SolutionOccupantAspect build()
	{
		return new DefaultSolutionOccupantAspect();
	}

	@Override
	public Class<SolutionOccupantAspect> getExpectedInterface()
	{
		return SolutionOccupantAspect.class;
	}

	@Override
	public AspectLifetime getExpectedLifetime()
	{
		// This factory returns SAME_AS_HOST, while the provisory factories alongside it return
		// TEMPORARY.
		return AspectLifetime.SAME_AS_HOST;
	}
}
