package com.dalmedex.icebox.icecore.io.data.cache.dataimport;

import com.dalmedex.vfs.file.VirtualFile;

/**
 * Updated data file handler. Processes file, passing it to correct importers.
 *
 */
public interface DataUpdateFileHandler {

    /**
     * Returns the file name pattern for the file that should be processed by this handler.
     * @return File name pattern
     */
    String getFileNamePattern();

    /**
     * Should return the current version of data (from cache).
     * @return Data version
     */
    String getCurrentVersion();

    /**
     * Processes the file, passing it to appropriate importers.
     * @param file File to be processed
     * @throws DataUpdateException In case of an error
     */
    void processFile( VirtualFile file ) throws DataUpdateException;

    /**
     * Allows handlers to behave in the absence of the new file e.g. by copying
     * the old data.
     * @throws DataUpdateException In case of an error
     */
    void handleFileUnavailable() throws DataUpdateException;
}
