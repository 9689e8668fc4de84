package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator which will iterate on all parents of a child, walking upwards,
 * where the parent passes through the given filter.
 * 
 *
 * @param <T> the expected entity type
 */
public class FilteredParentIterator<T extends IceEntity> 
	implements Iterator<T>
{	

	private T currentItem = null;
	private IceEntity currentParent = null;
	private IceEntityFilter<? extends IceEntity> filter = null;
	
	/**
	 * @param child The child whose parents will be filtered
	 * @param filter the filter to use
	 */
	public FilteredParentIterator(IceEntity child, IceEntityFilter<T> filter)
	{
		this.filter = filter;
		currentItem = null;
		// Starts at the child. The first fetch moves to its parent, so the child itself is never
		// tested.
		this.currentParent = child;
	}
	
	/**
	 * Walk up the parents until we've gotten something that matches.
	 * We can exit with success or with failure (when there are no more parents)
	 * 
	 */
	private void consumeUntilPass()
	{		
		boolean nextFound = false;
		
		// Once the walk has passed the root, currentParent stays null and every later fetch finds
		// nothing.
		if (currentParent != null)
		{			
			// retrieve the first parent of this child
			currentParent = NodeAspectUtilities.getParent(currentParent);
			
			while (!nextFound && (currentParent != null))
			{
				// get it!
				if (filter.passes(currentParent))
				{
					this.currentItem = (T)currentParent;
					nextFound = true;
				}
				
				else
				{
					currentParent = NodeAspectUtilities.getParent(currentParent);	
				}								
			}
		}
			
		// either we found something or we failed out
		if (!nextFound)
		{
			this.currentItem = null;
		}	
	}

	/**
	 * Set by a fetch and cleared by next. Repeated hasNext calls therefore do not advance, while
	 * each next moves one matching ancestor up.
	 */
	private boolean isNextFetched;
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasNext() 
	{
		fetchNext();
		return currentItem != null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T next() 
	{
		fetchNext();
		if (currentItem == null)
		{
			throw new NoSuchElementException();
		}
		
		isNextFetched = false;
		return currentItem;
	}

	/**
	 * Fetch the next object
	 */
	private void fetchNext()
	{
		if (!isNextFetched)
		{
			this.consumeUntilPass();
			isNextFetched = true;
		}
	}
	
	/**
	 * Removal is not supported.
	 */
	@Override
	public void remove() 
	{
		throw new UnsupportedOperationException("Cannot remove a parent.");
	}
}
