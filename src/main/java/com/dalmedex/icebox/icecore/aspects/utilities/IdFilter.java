package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * An {@link IceEntityFilter} that can filter by {@link IceIdAspect}
 * where a given {@link IceIdAspect} for an entity must match the given id.
 */
public class IdFilter 
	implements IceEntityFilter<IceEntity>
{
	private String id;
	
	/**
	 * Constructor with the given id to match {@link IceIdAspect#getId()}
	 * 
	 * @param id the id to match
	 */
	public IdFilter(String id) 
	{
		this.id = id;
	}

	@Override
	public boolean passes(IceEntity nextEntity) 
	{
		boolean matchesId = false;
		IceIdAspect idAspect = nextEntity.findAspect(IceIdAspect.class);
		// Entities without an id aspect fail. A null stored id never matches, because
		// it is checked before String.equals is called.
		if(idAspect != null && idAspect.getId() != null && idAspect.getId().equals(id))
		{
			matchesId = true;
		}
		return matchesId;
	}
}
