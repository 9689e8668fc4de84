package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * A filter that passes entities whose class is assignable to a certain type of {@link IceEntity}.
 * 
 *
 * @param <T> the entity type to filter.
 */
public class EntityClassFilter<T extends IceEntity>
	implements IceEntityFilter<T> 
{
	private Class<? extends T> expectedClass;
	
	/**
	 * Constructor for the given class.
	 * 
	 * @param expectedClass the class to check
	 */
	public EntityClassFilter(Class<? extends T> expectedClass)
	{
		this.expectedClass = expectedClass;
	}

	@Override
	public boolean passes(IceEntity next) 
	{	
		// Subclasses pass too. next must not be null. Use EntityExactClassFilter to exclude
		// subclasses.
		return expectedClass.isAssignableFrom(next.getClass());
	}
}
