package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Iterator;

/**
 * Wraps an iterator so that its entries are returned as {@link IceEntity}
 * and remove is not supported.
 */
public class ImmutableIteratorWrapper 
	implements Iterator<IceEntity>
{
	Iterator<?> iterator;
	
	public ImmutableIteratorWrapper(Iterator<?> iterator) 
	{
		this.iterator = iterator;
	}
	
	@Override
	public boolean hasNext() 
	{
		return iterator.hasNext();
	}

	@Override
	public IceEntity next() 
	{
		// Unchecked cast: every element must be an IceEntity, or a ClassCastException is thrown
		// here.
		return (IceEntity)iterator.next();
	}

	@Override
	public void remove() 
	{
		throw new UnsupportedOperationException("remove() not supported for this iterator.  Use removeChild() or destroy() instead outside of an iteration.");
	}
}
