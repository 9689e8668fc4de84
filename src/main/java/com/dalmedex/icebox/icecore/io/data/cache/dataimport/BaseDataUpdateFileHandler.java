package com.dalmedex.icebox.icecore.io.data.cache.dataimport;

/**
 * Base implementation of the file handler.
 *
 */
public abstract class BaseDataUpdateFileHandler implements DataUpdateFileHandler {
}
