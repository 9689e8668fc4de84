/*
 * Carries the result of a file-based update check, the newest version found and its update files,
 * and reports an update as available exactly when that collection is non-null and non-empty.
 */
package com.dalmedex.icebox.icecore.io.data.cache.dataimport.workers;

import com.dalmedex.vfs.file.VirtualFile;

import java.util.Collection;

public class CacheDataFileUpdateCheckResult extends CacheDataUpdateCheckResult {

    private final Collection<VirtualFile> updatePackages;

    public CacheDataFileUpdateCheckResult(String updateDataVersion, Collection<VirtualFile> updatePackages) {
        super(updateDataVersion, updatePackages != null && !updatePackages.isEmpty());
        this.updatePackages = updatePackages;
    }

    public Collection<VirtualFile> getUpdatePackages() {
        return this.updatePackages;
    }
}
