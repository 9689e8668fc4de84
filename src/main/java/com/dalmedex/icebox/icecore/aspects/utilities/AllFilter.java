package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * An {@link IceEntityFilter} that always passes.
 */
public class AllFilter
	implements IceEntityFilter<IceEntity> 
{
	/**
	 * Constructor with no arguments.
	 */
	public AllFilter() 
	{
		// empty ctor
	}

	@Override
	public boolean passes(IceEntity next) 
	{
		// Accepts every entity, including null, since the argument is never read.
		return true;
	}
}
