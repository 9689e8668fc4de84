package com.dalmedex.icebox.icecore.io.data.cache.dataimport.importers;

import com.dalmedex.icebox.icecore.io.data.cache.dataimport.DataUpdateException;

/**
 * Empty implementation of the data update importer -
 * just an easy way to simplify things when implementing new importers.
 *
 */
public abstract class BaseDataUpdateImporter implements DataUpdateImporter {

    /**
     * No-op defaults; overriding subclasses call super so this chain stays intact.
     */
    @Override
    public void startImport( DataUpdateImportContext context ) throws DataUpdateException {
    }

    @Override
    public void finishImport() throws DataUpdateException {
    }
}
