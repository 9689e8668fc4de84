package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Iterator;

/**
 * An {@link Iterable} that can take in an {@link IceEntityFilter}
 * and filter results that match the given filter.
 * 
 *
 * @param <T> the type of the entity to filter.
 */
public class FilteredIterable<T extends IceEntity> 
	implements Iterable<T>
{	
	private Iterable<IceEntity> iterableToFilter;
	private IceEntityFilter<T> filter;
	/**
	 * Depth limit handed to FilteredIterator. A value of 1 keeps to the given elements, and
	 * FilteredIterator.RECURSE_FULL_TREE walks every level.
	 */
	private int recursiveLevel;

	/**
	 * Constructor to filter the given iterable and pass in the results 
	 * that match the given filter up to a certain recursive depth.
	 * 
	 * @param iterableToFilter the iterable to filter
	 * @param filter the filter to use
	 * @param recursiveLevel The maximum number of levels to iterate; 1 means
	 * only the given iterable, 2 also its children, etc.
	 */
	public FilteredIterable(Iterable<IceEntity> iterableToFilter, IceEntityFilter<T> filter, int recursiveLevel)
	{
		this.iterableToFilter = iterableToFilter;
		this.filter = filter;
		this.recursiveLevel = recursiveLevel;
	}
	
	/**
	 * Constructor to filter the given iterable and pass in the results 
	 * that match the given filter.
	 * 
	 * @param iterable the iterable to filter
	 * @param filter the filter to use
	 */
	public FilteredIterable(Iterable<IceEntity> iterable, IceEntityFilter<T> filter)
	{
		// Defaults to depth 1, so children are never visited.
		this(iterable,  filter, 1);
	}
	
	/**
	 * @return an iterator of the given filter type. 
	 */
	@Override
	public Iterator<T> iterator() 
	{
		// Each call starts a new iterator over a new source iterator. FilteredIterator already
		// fetches its first match here.
		return new FilteredIterator<T>(iterableToFilter.iterator(), filter, this.recursiveLevel);
	}
}
