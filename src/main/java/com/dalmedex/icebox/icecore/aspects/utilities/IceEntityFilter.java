package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * A filter which can tell if an optional given entity passes or not.
 * One use case excample is to filter an iterator given a certain entity type.
 *
 * @param <T>
 */
public interface IceEntityFilter<T extends IceEntity>
{	
	/**
	 * @param nextEntity the next entity to apply the filter on
	 * @return true if the next entity passes this filter.
	 */
	public boolean passes(IceEntity nextEntity);
}
