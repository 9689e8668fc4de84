package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * Iterate through entities that match exactly the target class.
 * 
 * @param <T> The entity type of the iteration.
 */
public class EntityExactClassFilter<T extends IceEntity> 
	implements IceEntityFilter<T> 
{
	private Class<?> expectedClass;
	
	/**
	 * Constructor for an exact match on a class.
	 * 
	 * @param expectedClass the class to match to (must not be null)
	 */
	public EntityExactClassFilter(Class<?> expectedClass)
	{
		// Checked up front so that passes never meets a null class.
		if (expectedClass == null) {
			throw new IllegalArgumentException(this.getClass() + "::ctor requires a valid expected class.");
		}
		
		this.expectedClass = expectedClass;
	}
	
	@Override
	public boolean passes(IceEntity next) 
	{
		// Only the exact runtime class passes. A subclass of expectedClass fails, unlike with
		// EntityClassFilter.
		return expectedClass.equals(next.getClass());
	}
}
