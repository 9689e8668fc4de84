package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An fitlered {@link Iterable} that can take in an {@link IceEntityFilter}
 * and filter results that match the given filter.
 * 
 *
 * @param <T> the type of entity that is expected to come out of the iteration.
 */
public class EntityFilteredIterable<T extends IceEntity> 
	implements Iterable<T>
{	
	/**
	 * There is no recursion: only the elements of this iterable are filtered.
	 */
	private Iterable<T> iterable = null;
	private IceEntityFilter<T> filter = null;
	
	/**
	 * Constructor
	 * 
	 * @param iterable the iterable to filter
	 * @param filter the filter to use
	 */
	public EntityFilteredIterable(Iterable<T> iterable, IceEntityFilter<T> filter)
	{
		this.iterable = iterable;
		this.filter = filter;
	}
	
	@Override
	public Iterator<T> iterator() 
	{
		return new EntityFilteredIterator();
	}
	
	/**
	 * Same look-ahead as EntityByClassIterator. nextEntity caches a passing element until next
	 * hands it out.
	 */
	protected class EntityFilteredIterator implements Iterator<T>
	{
		private Iterator<T> iterator;
		private T nextEntity = null;
		
		/**
		 * Constructs an iterator over the entity iterator.
		 */
		public EntityFilteredIterator()
		{
			this.iterator = EntityFilteredIterable.this.iterable.iterator();
		}
		
		private void consumeIteratorWithFilter()
		{
			nextEntity = null;
			while(iterator.hasNext() 
				&& nextEntity == null)
			{
				nextEntity = iterator.next();
				// check filter
				if(filter.passes(nextEntity) == false)
				{
					nextEntity = null;
				}
			}
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean hasNext() 
		{
			if(nextEntity == null)
			{
				consumeIteratorWithFilter();
			}
			return nextEntity != null;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public T next() 
		{
			if(nextEntity == null)
			{
				consumeIteratorWithFilter();
			}
			if(nextEntity == null)
			{
				throw new NoSuchElementException();
			}
			else
			{
				T retEntity = nextEntity;
				// Cleared so that hasNext fetches the following match on its next call.
				nextEntity = null;
				return retEntity;
			}
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void remove() 
		{
			throw new UnsupportedOperationException("EntityFilteredIterator does not support remove.");
		}
	}
}
