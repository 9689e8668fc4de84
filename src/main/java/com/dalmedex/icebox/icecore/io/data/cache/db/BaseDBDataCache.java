/*
 * A database-backed data cache whose versions are the instances kept by its instance manager.
 * Listing, reading and switching versions all go to that manager. Closing shuts the base data
 * source first, then the manager.
 */
package com.dalmedex.icebox.icecore.io.data.cache.db;

import com.dalmedex.icebox.icecore.io.data.cache.DataCacheDbInstanceManager;
import com.dalmedex.icebox.icecore.io.data.cache.DataCacheException;
import com.dalmedex.icebox.icecore.io.data.cache.IceDataCache;
import com.dalmedex.icebox.icecore.io.data.db.BaseDBDataSource;

import java.util.Set;

public abstract class BaseDBDataCache extends BaseDBDataSource implements IceDataCache {

    private final DataCacheDbInstanceManager cacheInstanceManager;

    public BaseDBDataCache(String cacheName, DataCacheDbInstanceManager cacheInstanceManager) {
        // The base data source gets the statement lessor of the instance that is current at
        // construction.
        super(cacheName, cacheInstanceManager.getCurrentInstanceStatementLessor());
        this.cacheInstanceManager = cacheInstanceManager;
    }

    @Override
    public Set<String> getAvailableVersions() {
        return this.cacheInstanceManager.getAvailableInstances();
    }

    @Override
    public String getCurrentVersion() {
        return this.cacheInstanceManager.getCurrentInstance();
    }

    @Override
    public void setCurrentVersion(String version) throws DataCacheException {
        this.cacheInstanceManager.setCurrentInstance(version);
    }

    protected final DataCacheDbInstanceManager getCacheInstanceManager() {
        return this.cacheInstanceManager;
    }

    @Override
    public void close() throws Exception {
        // The base is closed first, and the manager is closed even when the data source close
        // succeeded but only if it did not throw.
        super.close();
        this.cacheInstanceManager.close();
    }
}
