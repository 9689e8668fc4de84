package com.dalmedex.icebox.icecore.io.data.cache.dataimport.importers;

import com.dalmedex.icebox.icecore.io.data.cache.dataimport.DataUpdateException;

import java.util.Collection;

/**
 * Importer of a single file in the data package. Data is usually stored as a zipped/7zed
 * package containing multiple files and there are a few different uses for that data. This is the
 * base class that is used per each file for the downstream processing of the data. The data can be
 * inserted into a database, written straight to a file etc.
 *
 */
public interface DataUpdateImporter {

    /**
     * Method is called some time before the process method is used. Mostly can
     * be used for preparing necessary resources for further bean phases (like open the db stream).
     *
     * @param context Import job context
     * @throws DataUpdateException Exception thrown on input/output errors for example.
     */
    void startImport( DataUpdateImportContext context ) throws DataUpdateException;

    /**
     * Method is invoked when flushing / closing of the import is required. Mostly can
     * be used for finishing processed resources (like close the db stream).
     *
     * @throws DataUpdateException Exception thrown on input/output errors for example.
     */
    void finishImport() throws DataUpdateException;

    /**
     * The "bulk" of the operation - process the list of incoming data, writing to a file, database, etc.
     *
     * @param lines Lines to process
     * @throws DataUpdateException Error updating the data
     */
    void process( Collection<String> lines ) throws DataUpdateException;

    /**
     * Should write existing data to a new location. This is to be invoked for files that haven't changed
     * since last update. Can mean simple copy (if possible) or a more complex re-import of matching
     * data from the old database (to a new one).
     * @throws DataUpdateException In case of an error
     */
    void transferExistingData() throws DataUpdateException;
}
