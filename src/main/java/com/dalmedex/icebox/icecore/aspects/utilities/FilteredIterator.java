package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * Iterator which will iterate on all children recursively of a parent iterator 
 * where the child passes through the given filter.
 * 
 *
 * @param <T> the expected entity type
 */
public class FilteredIterator<T extends IceEntity> 
	implements Iterator<T>
{	
	/**
	 * Depth limit large enough that recursion never stops.
	 */
	public static final int RECURSE_FULL_TREE = Integer.MAX_VALUE;
	 
	/**
	 * when the filter matches an entity in the iterator, recursive level from the root
	 * is set to the size of the queue so it doesn't recurse any further.
	 */
	public static final int STOP_AT_FIRST_FOUND_LEVEL = Integer.MAX_VALUE - 1;

	
	private T currentItem = null;
	private IceEntityFilter<? extends IceEntity> filter = null;
	private int maxRecursiveLevel = 1;
	
	/*
	 *  Stack of the iterators being walked; the top one is the current level,
	 *  so we can peek at it and see if it has a 'next' without removing it.
	 */
	private Stack<Iterator<IceEntity>> iteratorsToFilter = new Stack<Iterator<IceEntity>>();
	
	/**
	 * Filtered iterator constructor.
	 * @param iteratorToFilter the iterator to filter
	 * @param filter the filter to use
	 * @param maxRecursiveLevel The maximum number of levels to iterate; 1 means
	 * only the given iterator, 2 also its children, etc. 
	 */
	public FilteredIterator(Iterator<IceEntity> iteratorToFilter, IceEntityFilter<T> filter, int maxRecursiveLevel)
	{
		if (iteratorToFilter != null)
		{
			this.iteratorsToFilter.push(iteratorToFilter);
		}
		this.maxRecursiveLevel = maxRecursiveLevel;
		this.filter = filter;
		// Prefetches the first match, so the filter runs during construction and hasNext is only a
		// null check.
		this.consumeUntilPass();
	}
	
	/**
	 * Consume the iterator until we've gotten something that matches.
	 * We can exit with success or with failure (when all iterators are exhausted)
	 * 
	 */
	private void consumeUntilPass()
	{
		boolean nextFound = false;
		
		
		// whether we found one or not, we need an iterator for the loop.
		Iterator<IceEntity> current;
		if (!iteratorsToFilter.isEmpty())
		{
			current = iteratorsToFilter.peek();
		}
		else
		{
			this.currentItem = null;
			return;
		}
		
		
		
		// Depth-first, pre-order walk. A matched entity is returned before its children, and its
		// children's iterator stays pushed so the next call resumes there.
		while (!nextFound && (current != null))
		{
			// if we still have no objects
			while (!nextFound && current.hasNext())
			{
				// get it!
				IceEntity nextEntity = current.next();
				if (filter.passes(nextEntity))
				{
					// ok we passed, also we need to decide what level we can recurse to.  This should only be a performance improvement
					if (maxRecursiveLevel == STOP_AT_FIRST_FOUND_LEVEL)
					{
						// The depth of the first match becomes the limit. A match at stack size 2
						// keeps all later searching to two levels, so children at that level are
						// not visited.
						maxRecursiveLevel = iteratorsToFilter.size();
					}
					// The cast is unchecked; the filter must pass only instances of T, or a
					// ClassCastException surfaces at the caller.
					this.currentItem = (T)nextEntity;
					nextFound = true;
				}
				
				// recurse if possible.
				if (iteratorsToFilter.size() < maxRecursiveLevel)
				{
					// do we have kids we can recurse?									
					IceNodeAspect nodeAspect = nextEntity.findAspect(IceNodeAspect.class);	
					if (nodeAspect != null)
					{
						// new current
						current = nodeAspect.getChildren().iterator();	
						iteratorsToFilter.push(current);
					}
				}											
			}
			
			// An exhausted level is popped and the parent level resumes. An empty stack ends the
			// walk.
			if (!nextFound && !current.hasNext())
			{
				iteratorsToFilter.pop();
				if (iteratorsToFilter.isEmpty())
				{
					current = null;
				}
				else
				{
					current = iteratorsToFilter.peek();
				}
			}
		}
		
		
			
		// either we found something, or we exhausted our iterators.
		if (!nextFound)
		{
			this.currentItem = null;
		}	
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasNext() 
	{
		return currentItem != null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T next() 
	{
		if (currentItem == null)
		{
			throw new NoSuchElementException();
		}
		T ret = currentItem;
		consumeUntilPass();
		return ret;
	}

	/**
	 * Removal is not supported.
	 */
	@Override
	public void remove() 
	{
		throw new UnsupportedOperationException("Do not call remove on a FilteredIterator.");
	}
}
