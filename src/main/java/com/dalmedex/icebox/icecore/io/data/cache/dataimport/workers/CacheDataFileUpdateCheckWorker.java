/*
 * Searches one resource directory in the background for update files newer than each data update
 * handler's current version. Each handler gets one matcher, and every file in the directory is
 * offered to every matcher. Each matcher that picked a file adds it to the result, and the highest
 * picked version becomes the result version. When nothing newer turns up, the cache's last-updated
 * date is set to now.
 */
package com.dalmedex.icebox.icecore.io.data.cache.dataimport.workers;

import com.dalmedex.icebox.icecore.io.data.cache.DataCacheDbInstanceManager;
import com.dalmedex.icebox.icecore.io.data.cache.dataimport.DataUpdateFileHandler;
import com.dalmedex.icebox.icecore.vfs.IceResourceManager;
import com.dalmedex.icebox.util.async.workers.ErrorCollectingSwingWorker;
import com.dalmedex.vfs.file.VirtualDirectory;
import com.dalmedex.vfs.file.VirtualFile;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class CacheDataFileUpdateCheckWorker extends ErrorCollectingSwingWorker<CacheDataUpdateCheckResult, Void> {

    private final List<DataUpdateFileHandler> updateFileHandlers;
    private final String resourceLocation;
    private final DataCacheDbInstanceManager cacheInstanceManager;

    public CacheDataFileUpdateCheckWorker(List<DataUpdateFileHandler> updateFileHandlers,
                                          String resourceLocation,
                                          DataCacheDbInstanceManager cacheInstanceManager) {
        this.updateFileHandlers = updateFileHandlers;
        this.resourceLocation = resourceLocation;
        this.cacheInstanceManager = cacheInstanceManager;
    }

    @Override
    protected CacheDataFileUpdateCheckResult doInBackground() throws Exception {
        VirtualDirectory resourceDirectory = IceResourceManager.instance().getDirectory(this.resourceLocation);
        // There is one matcher per handler, in handler order, each seeded with that handler's
        // current version as the version to beat.
        List<LatestUpdatePackageMatcher> matchers = this.updateFileHandlers.stream().map(dataUpdateFileHandler ->
                new LatestUpdatePackageMatcher(dataUpdateFileHandler.getFileNamePattern(),
                        dataUpdateFileHandler.getCurrentVersion())).collect(Collectors.toList());
        List<VirtualFile> resourceDirectoryFiles = resourceDirectory.listFiles();
        for (VirtualFile file : resourceDirectoryFiles) {
            // Cancellation is checked once per file, and a cancelled check returns null instead of
            // a result.
            if (this.isCancelled()) {
                return null;
            }

            // Overlapping patterns let one file be picked by several handlers.
            matchers.forEach(matcher -> matcher.processFile(file));
        }

        List<VirtualFile> updatePackages = new ArrayList<>();
        String latestUpdateVersion = null;
        for (LatestUpdatePackageMatcher matcher : matchers) {
            if (matcher.isUpdateAvailable()) {
                updatePackages.add(matcher.getLatestFile());
                // Keeps the greatest version across matchers by string comparison, so picked
                // versions "3" and "5" give "5". It stays null when no matcher picked a file.
                if (latestUpdateVersion == null || latestUpdateVersion.compareTo(matcher.getLatestVersion()) < 0) {
                    latestUpdateVersion = matcher.getLatestVersion();
                }
            }
        }

        this.finalize(updatePackages);
        return new CacheDataFileUpdateCheckResult(latestUpdateVersion, updatePackages);
    }

    /**
     * The List parameter makes this an overload rather than an override of Object.finalize(), so
     * it runs only through the explicit call in doInBackground.
     */
    protected void finalize(List<VirtualFile> updatePackages) {
        if (updatePackages.isEmpty()) {
            // Although there was nothing to update now, it has already been verified that the data is up-to-date
            // record this date as the last updated date
            this.cacheInstanceManager.setLastUpdatedDate(LocalDateTime.now());
        }
    }

    /**
     * Tracks the best file seen so far for one handler. latestFile stays null until some file
     * beats the starting version.
     */
    private static class LatestUpdatePackageMatcher {
        private final Pattern fileNamePattern;

        private String latestVersion;
        private VirtualFile latestFile;

        private LatestUpdatePackageMatcher(String fileNameRegex, String latestVersion) {
            Objects.requireNonNull(fileNameRegex);
            this.fileNamePattern = Pattern.compile(fileNameRegex);
            this.latestVersion = latestVersion;
        }

        public void processFile(VirtualFile file) {
            String fileName = file.getName();
            Matcher fileNameMatcher = this.fileNamePattern.matcher(fileName);
            // The whole name must match, and the pattern needs at least one capturing group. Group
            // 1 is read as the file's version.
            if (fileNameMatcher.matches() && fileNameMatcher.groupCount() > 0) {
                String fileVersion = fileNameMatcher.group(1);
                // String compareTo is lexicographic: from current version "3", file version "4"
                // replaces it and "2" does not. With no current version, the first matching file
                // is taken.
                if (this.latestVersion == null || (fileVersion != null && this.latestVersion.compareTo(fileVersion) < 0)) {
                    this.latestVersion = fileVersion;
                    this.latestFile = file;
                }
            }
        }

        public VirtualFile getLatestFile() {
            return this.latestFile;
        }

        public String getLatestVersion() {
            return this.latestVersion;
        }

        /**
         * An update counts as available only when some file was picked, not merely when
         * latestVersion is set.
         */
        public boolean isUpdateAvailable() {
            return this.latestFile != null;
        }
    }
}
