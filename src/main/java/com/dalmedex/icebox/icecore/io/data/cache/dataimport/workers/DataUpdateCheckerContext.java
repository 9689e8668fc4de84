/*
 * Empty context object passed when obtaining the cache's update checker.
 */
package com.dalmedex.icebox.icecore.io.data.cache.dataimport.workers;

public class DataUpdateCheckerContext {
    public DataUpdateCheckerContext() {}
}
