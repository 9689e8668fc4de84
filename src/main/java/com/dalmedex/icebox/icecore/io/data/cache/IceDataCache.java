package com.dalmedex.icebox.icecore.io.data.cache;

import com.dalmedex.icebox.icecore.io.data.IceDataSource;
import com.dalmedex.icebox.icecore.io.data.cache.dataimport.workers.CacheDataUpdateCheckResult;
import com.dalmedex.icebox.icecore.io.data.cache.dataimport.workers.CacheDataUpdateResult;
import com.dalmedex.icebox.icecore.io.data.cache.dataimport.workers.DataUpdateCheckerContext;
import com.dalmedex.icebox.icecore.io.data.cache.dataimport.workers.DataUpdateContext;
import com.dalmedex.icebox.util.async.AsyncProcess;

import java.util.Set;

/**
 * Data cache/proxy service that caches data locally.
 *
 * <p>
 * Implementations of this interface implement the data source interface and
 * they also allow the application to check and apply data updates.
 * </p>
 */
public interface IceDataCache extends IceDataSource {

	/**
	 * This method returns the data cache checker service (used to check for
	 * potential updates). No data will be retrieved.
	 *
	 * @param context . The context for checking for updates.
	 *
	 * @return the data cache checker service.
	 */
	AsyncProcess<CacheDataUpdateCheckResult> getUpdateChecker(DataUpdateCheckerContext context);

	/**
	 * This method will return the data cache updater service.
	 *
	 * @param context The context for updating the data cache.
	 *
	 * @return The data cache updater.
	 */
	AsyncProcess<CacheDataUpdateResult> getDataUpdater(DataUpdateContext context);

	/**
	 * This method returns the list of available versions of the cache.
	 *
	 * @return the list of available versions for the current data cache.
	 */
	Set<String> getAvailableVersions();

	/**
	 * If a valid cache version is provided, this method will set the current
	 * version of the data cache to the specified version.
	 *
	 * @param version the target version to set as current.
	 *
	 * @throws DataCacheException Thrown if the specified version is not
	 * available in the configuration.
	 */
	void setCurrentVersion(String version) throws DataCacheException;

	/**
	 * This method returns the current version of the data cache.
	 *
	 * @return the current version of the data cache.
	 */
	String getCurrentVersion();
}
