/*
 * An update result that also lists the update files that were handled, alongside whether the run
 * completed successfully.
 */
package com.dalmedex.icebox.icecore.io.data.cache.dataimport.workers;

import com.dalmedex.vfs.file.VirtualFile;

import java.util.List;

public class CacheDataFileUpdateResult extends CacheDataUpdateResult {

    private final List<VirtualFile> packagesProcessed;

    public CacheDataFileUpdateResult(List<VirtualFile> packagesProcessed, boolean completedSuccessfully) {
        super(completedSuccessfully);
        this.packagesProcessed = packagesProcessed;
    }

    public List<VirtualFile> getPackagesProcessed() {
        return this.packagesProcessed;
    }
}
