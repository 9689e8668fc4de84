/*
 * Solve category keyed by a typed aspect: two categories match when the other one is also this
 * class and its aspect's type equals this aspect's type.
 */
package com.dalmedex.icebox.icecore.concurrent;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;

public class TypeSolveCategory implements SolveCategory
{
	private final IceTypedProvisoryAspect typeAspect;
	
	public TypeSolveCategory(IceTypedProvisoryAspect typeAspect)
	{
		this.typeAspect = typeAspect;
	}
	
	@Override
	public boolean matches(SolveCategory category)
	{
		boolean matches = false;
		// Null and any other SolveCategory implementation never match.
		if(category != null &&
		   category instanceof TypeSolveCategory &&
		   ((TypeSolveCategory)category).getTypeAspect().getType().equals(typeAspect.getType()))
		{
			matches = true;
		}
		
		return matches;
	}

	public IceTypedProvisoryAspect getTypeAspect() 
	{
		return typeAspect;
	}
}
