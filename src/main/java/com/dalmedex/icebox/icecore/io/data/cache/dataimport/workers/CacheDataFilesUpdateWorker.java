/*
 * Applies update files to the data cache on a background worker. The files come from
 * setPackagesToUpdate, or from running the cache's update checker when none were given. An
 * updating database instance is created, and each file goes to a matching handler. Handlers left
 * without a file are told it is unavailable. The updating instance is promoted only if some file
 * was processed, and it is cleaned up in every case.
 */
package com.dalmedex.icebox.icecore.io.data.cache.dataimport.workers;

import com.dalmedex.icebox.icecore.io.data.cache.DataCacheDbInstanceManager;
import com.dalmedex.icebox.icecore.io.data.cache.IceDataCache;
import com.dalmedex.icebox.icecore.io.data.cache.dataimport.DataUpdateException;
import com.dalmedex.icebox.icecore.io.data.cache.dataimport.DataUpdateFileHandler;
import com.dalmedex.icebox.util.async.AsyncProcess;
import com.dalmedex.icebox.util.async.workers.ErrorCollectingSwingWorker;
import com.dalmedex.vfs.file.VirtualFile;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.regex.Pattern;

public class CacheDataFilesUpdateWorker extends ErrorCollectingSwingWorker<CacheDataUpdateResult, Void> {

    private final List<DataUpdateFileHandler> updateFileHandlers;
    private final IceDataCache dataCache;
    private final DataCacheDbInstanceManager cacheInstanceManager;
    /**
     * This list is owned by the worker and refilled in place by setPackagesToUpdate. If it is
     * empty when the run starts, doInBackground fills it from the update checker.
     */
    private List<VirtualFile> packagesToUpdate;

    public CacheDataFilesUpdateWorker(List<DataUpdateFileHandler> updateFileHandlers,
                                      IceDataCache dataCache,
                                      DataCacheDbInstanceManager cacheInstanceManager) {
        this.updateFileHandlers = updateFileHandlers;
        this.dataCache = dataCache;
        this.cacheInstanceManager = cacheInstanceManager;
        this.packagesToUpdate = new ArrayList<>();
    }

    public void setPackagesToUpdate(List<VirtualFile> packagesToUpdate) {
        this.packagesToUpdate.clear();
        this.packagesToUpdate.addAll(packagesToUpdate);
    }

    @Override
    protected CacheDataFileUpdateResult doInBackground() throws Exception {
        CacheDataFileUpdateResult result = null;
        if (this.packagesToUpdate.isEmpty()) {
            this.populatePackagesToUpdate();
        }

        if (isUpdateAvailable()) {
            try {
                this.setUp();
                // Progress moves in steps: 5 for set-up, up to 85 during the update, 5 after
                // finalize, then 100 in finally. Starting from 0, that gives 5, then 5 to 90, then
                // 95, then 100.
                setProgress(getProgress() + 5);
                int percentProgress = getProgress();
                // The consumer receives the percentage of handlers done, scaled by 0.85 and added
                // to the fixed base. With 4 handlers and 2 done, 50 × 0.85 = 42.5, plus 5 gives 47
                // after the int cast.
                List<VirtualFile> processedPackages = this.performUpdate(fileCount ->
                        this.reportProgress(progress -> this.setProgress((int) (percentProgress+progress)), 0.85f, fileCount));

                // This is skipped if performUpdate throws, so a failed update is never promoted.
                // The exception propagates after cleanUp.
                this.finalize(processedPackages);
                setProgress(getProgress() + 5);
                result = new CacheDataFileUpdateResult(processedPackages, true);
            }
            finally {
                // Runs on success and on failure, after promotion when there is one, so the
                // updating instance is always cleaned up.
                this.cleanUp();
                setProgress(100);
            }
        }

        return (result != null) ? result : new CacheDataFileUpdateResult(Collections.emptyList(), true);
    }

    private boolean isUpdateAvailable() {
        return !this.packagesToUpdate.isEmpty();
    }

    private void populatePackagesToUpdate() throws ExecutionException, InterruptedException {
        AsyncProcess updateCheckerProcess = this.dataCache.getUpdateChecker(new DataUpdateCheckerContext());
        // Runs the checker on this worker's thread and waits, so the file list is ready before the
        // update starts.
        updateCheckerProcess.runSynchronously();
        CacheDataUpdateCheckResult checkResult = (CacheDataUpdateCheckResult) updateCheckerProcess.getResult();
        if (checkResult.isUpdateAvailable()) {
            // This cast requires the checker to return a CacheDataFileUpdateCheckResult whenever
            // it reports an update.
            this.packagesToUpdate.addAll(((CacheDataFileUpdateCheckResult)checkResult).getUpdatePackages());
        }
    }

    protected void setUp() {
        this.cacheInstanceManager.createUpdatingInstance();
    }

    /**
     * The parameter makes this an overload, not an override, of Object.finalize(). It is called
     * only after performUpdate returns normally.
     */
    protected void finalize(List<VirtualFile> processedPackages) {
        // Record the time of this update, even if no files were processed
        this.cacheInstanceManager.setLastUpdatedDate(LocalDateTime.now());

        // Only promote the update in the case that files were actually processed
        if (!processedPackages.isEmpty()) {
            this.cacheInstanceManager.promoteUpdatingInstance();
        }
    }

    protected void cleanUp() {
        this.cacheInstanceManager.cleanUpUpdatingInstance();
    }

    /**
     * Packages are visited in list order, and each goes to the first handler, in handler order,
     * whose pattern matches its whole name. Packages that no handler matches are skipped and are
     * not returned.
     */
    protected List<VirtualFile> performUpdate(Consumer<Float> progressConsumer) throws DataUpdateException {
        // Holds the handlers not yet given a package. A handler may process several packages but
        // is removed, and counted, only once.
        List<DataUpdateFileHandler> remainingHandlers = new ArrayList<>(this.updateFileHandlers);
        int countProcessed = 0;
        List<VirtualFile> processedPackages = new ArrayList<>();
        for (VirtualFile packageToUpdate : this.packagesToUpdate) {
            for (DataUpdateFileHandler fileHandler : this.updateFileHandlers) {
                if (Pattern.compile(fileHandler.getFileNamePattern()).matcher(packageToUpdate.getName()).matches()) {
                    fileHandler.processFile(packageToUpdate);
                    processedPackages.add(packageToUpdate);
                    if (remainingHandlers.remove(fileHandler)) {
                        countProcessed++;
                    }
                    progressConsumer.accept((float)countProcessed*100.0f/(float)this.updateFileHandlers.size());
                    break;
                }
            }
        }

        // let handlers that had no matching package deal with the missing file
        for (DataUpdateFileHandler fileHandler : remainingHandlers) {
            // These handlers count toward progress too, so countProcessed ends equal to the
            // handler count and the reported percentage reaches 100.
            fileHandler.handleFileUnavailable();
            countProcessed++;
            progressConsumer.accept((float)countProcessed*100.0f/(float)this.updateFileHandlers.size());
        }

        return processedPackages;
    }

    private void reportProgress(Consumer<Float> reportingConsumer, float progressOfTotalProcess, float progress) {
        reportingConsumer.accept(progress * progressOfTotalProcess);
    }

    public DataCacheDbInstanceManager getCacheInstanceManager() {
        return this.cacheInstanceManager;
    }

    public IceDataCache getDataCache() {
        return this.dataCache;
    }
}
