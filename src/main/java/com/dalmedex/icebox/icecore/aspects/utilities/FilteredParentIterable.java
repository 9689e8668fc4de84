package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Iterator;

/**
 * An {@link Iterable} that can take in an {@link IceEntityFilter}
 * and filter results that match the given filter through the parents.
 * 
 *
 * @param <T>
 */
public class FilteredParentIterable<T extends IceEntity> 
	implements Iterable<T>
{	
	private IceEntityFilter<T> filter = null;
	private int recursiveLevel;
	private IceEntity child;
	
	/**
	 * Constructor to filter the parents of the given child and pass in the results 
	 * that match the given filter.
	 * 
	 * @param child the child whose parents will be filtered
	 * @param filter the filter to use
	 */
	public FilteredParentIterable(IceEntity child, IceEntityFilter<T> filter)
	{
		// The child itself is never returned; iteration starts at its parent.
		this.child = child;
		this.filter = filter;
	}
	
	@Override
	public Iterator<T> iterator() 
	{
		// Each iterator walks up afresh from the child.
		return new FilteredParentIterator<T>(child, filter);
	}
}
