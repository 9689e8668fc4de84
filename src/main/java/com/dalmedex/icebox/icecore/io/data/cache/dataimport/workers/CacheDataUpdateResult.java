/*
 * Immutable outcome of a data update run, recording only whether it completed successfully.
 */
package com.dalmedex.icebox.icecore.io.data.cache.dataimport.workers;

public class CacheDataUpdateResult {

    private final boolean completedSuccessfully;

    public CacheDataUpdateResult(boolean completedSuccessfully) {
        this.completedSuccessfully = completedSuccessfully;
    }

    public boolean isCompletedSuccessfully() {
        return this.completedSuccessfully;
    }
}
