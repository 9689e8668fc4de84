/*
 * Holds the outcome of an update check: the version the update would bring and whether an update
 * is available, both fixed when it is built.
 */
package com.dalmedex.icebox.icecore.io.data.cache.dataimport.workers;

public class CacheDataUpdateCheckResult {

    private final String updateDataVersion;
    private final boolean isUpdateAvailable;

    public CacheDataUpdateCheckResult(String updateDataVersion, boolean isUpdateAvailable) {
        this.updateDataVersion = updateDataVersion;
        this.isUpdateAvailable = isUpdateAvailable;
    }

    public boolean isUpdateAvailable() {
        return this.isUpdateAvailable;
    }

    public String getUpdateDataVersion() {
        return this.updateDataVersion;
    }
}
