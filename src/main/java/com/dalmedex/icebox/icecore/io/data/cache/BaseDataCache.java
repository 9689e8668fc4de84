package com.dalmedex.icebox.icecore.io.data.cache;

import com.dalmedex.icebox.icecore.io.data.BaseDataSource;

/**
 * This abstract class represents a base implementation for application-specific
 * data cache.
 *
 * <p>
 * Use this class as the basis for real data cache implementations.
 * </p>
 */
public abstract class BaseDataCache extends BaseDataSource implements IceDataCache {

	/**
	 * Default constructor.
	 *
	 * @param id The unique ID of the cache.
	 */
	public BaseDataCache(String id) {
		// Adds no state. ID validation, data set lookup and closing come from BaseDataSource.
		super(id);
	}
}
