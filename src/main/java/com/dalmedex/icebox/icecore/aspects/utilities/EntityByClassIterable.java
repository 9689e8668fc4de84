package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iteration for all of a certain type of {@link IceEntity}.
 * 
 *
 * @param <T> the entity type to filter.
 */
public class EntityByClassIterable<T extends IceEntity> 
	implements Iterable<T>
{	
	private Iterable<IceEntity> iterable = null;
	private Class<T> expectedClass = null;
	
	/**
	 * Constructor
	 * 
	 * @param iterable the target iterable
	 * @param expectedClass the target expected class
	 */
	public EntityByClassIterable(Iterable<IceEntity> iterable, Class<T> expectedClass)
	{
		this.iterable = iterable;
		this.expectedClass = expectedClass;
	}
	
	@Override
	public Iterator<T> iterator() 
	{
		return new EntityByClassIterator();
	}
	
	/**
	 * Looks one entity ahead. nextEntity holds the pending match, and null means none has been
	 * fetched yet.
	 */
	protected class EntityByClassIterator implements Iterator<T>
	{
		private Iterator<IceEntity> iterator;
		private IceEntity nextEntity = null;
		
		/**
		 * Constructs an iterator over the entity iterator.
		 */
		public EntityByClassIterator()
		{
			this.iterator = EntityByClassIterable.this.iterable.iterator();
		}
		
		private void consumeIteratorWithFilter()
		{
			nextEntity = null;
			// Skips entities that are not instances of expectedClass and stops at the first match
			// or at the end. The source must not yield null, since getClass is called on each
			// element.
			while(iterator.hasNext() 
				&& nextEntity == null)
			{
				nextEntity = iterator.next();
				// check class
				if(expectedClass.isAssignableFrom(nextEntity.getClass()) == false)
				{
					nextEntity = null;
				}
			}
		}
		
		/**
		 * @return if there is another item in the iterator
		 */
		public boolean hasNext() 
		{
			if(nextEntity == null)
			{
				consumeIteratorWithFilter();
			}
			return nextEntity != null;
		}

		/**
		 * @return the next item
		 */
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
				IceEntity retEntity = nextEntity;
				// Cleared so the following call fetches a fresh match. Repeated hasNext calls do
				// not advance.
				nextEntity = null;
				return expectedClass.cast(retEntity);
			}
		}

		public void remove() 
		{
			throw new UnsupportedOperationException("EntityByClassIterator does not support remove.");
		}
	}
}
