package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceAmountsProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * Utilities for {@link IceAmountsProvisoryAspect}
 *
 */
public class AmountAspectUtilities
{
	/**
	 * Get the extended count of an {@link IceEntity}.
	 * This takes the count out of the entity, if it exists, 
	 * and all the parents of the entity into account (recursively) to give the forced count amount.
	 * 
	 * @param entity The entity. Must be non null.
	 * 
	 * @return The count to apply to the entity
	 */
	public static int getExtendedCount(IceEntity entity)
	{
		if(entity == null)
		{
			throw new IllegalArgumentException("AmountAspectUtilities::getExtendedCount requires an entity.");
		}
		
		// Starts at 1 so that an entity with no amounts aspect anywhere in its chain counts once.
		int returnValue = 1;
		
		IceEntity current = entity;
		while(current != null)
		{
			IceAmountsProvisoryAspect amounts = current.findAspect(IceAmountsProvisoryAspect.class);
			if(amounts != null)
			{
				int count = amounts.getOwnCount();
				// Counts multiply up the chain. An own count of 2 under a parent with 3 gives 6,
				// and a zero count anywhere gives 0.
				returnValue *= count;
			}
			
			current = NodeAspectUtilities.getParent(current);
		}
		
		return returnValue;
	}
}
