package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * Utilities for {@link IceIdAspect}
 * 
 *
 */
public class IdAspectUtilities
{
	/**
	 * @param entity to get the entity's id, may be null
	 * @return the entity id or null if it doesn't exist
	 */
	public static String getEntityId(IceEntity entity)
	{
		// Null for both a null entity and an entity without an id aspect.
		String ret = null;
		if(entity != null)
		{
			IceIdAspect idAspect = entity.findAspect(IceIdAspect.class);
			if(idAspect != null)
			{
				ret = idAspect.getId();
			}
		}
		return ret;
	}
	/**
	 * @param entity to get the entity's unique id, may be null
	 * @return the entity unique id as a string or null if it doesn't exist
	 */
	public static String getEntityUniqueIdAsString(IceEntity entity)
	{
		String ret = null;
		if(entity != null)
		{
			IceIdAspect idAspect = entity.findAspect(IceIdAspect.class);
			if(idAspect != null)
			{
				// Concatenation turns the numeric unique id into its decimal text.
				ret = "" +  idAspect.getUniqueId();
			}
		}
		return ret;
	}
	
	/**
	 * @param entity to get the entity's unique id, may be null
	 * @return the entity unique id or -1 if it doesn't exist
	 */
	public static long getEntityUniqueId(IceEntity entity)
	{
		// -1 covers both a null entity and a missing id aspect, so the two cases cannot be told
		// apart.
		long ret = -1;
		if(entity != null)
		{
			IceIdAspect idAspect = entity.findAspect(IceIdAspect.class);
			if(idAspect != null)
			{
				ret = idAspect.getUniqueId();
			}
		}
		return ret;
	}
}
