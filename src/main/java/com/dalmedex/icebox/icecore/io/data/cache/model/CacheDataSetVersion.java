package com.dalmedex.icebox.icecore.io.data.cache.model;

/**
 * One row of the cache's 'versions' table: the data set (table) it is about and the version of
 * the data that table holds.
 */
public class CacheDataSetVersion {
	private final String dataSetId;
	private final String version;

	public CacheDataSetVersion (String dataSetId, String version) {
		this.dataSetId = dataSetId;
		this.version = version;
	}

	public String getVersion () {
		return version;
	}

	@Override
	public String toString () {
		return dataSetId + "=" + version;
	}
}
