package com.dalmedex.common.databeans;

import java.util.Map;
import java.util.TreeMap;

import net.dalmedex.installer.common.Version;

/**
 * Which catalog version goes with which ICE version, as a catalog's catalog_manager_config.xml
 * lists them.
 */
public class CatalogManagerConfig {
	private final TreeMap<Version, Version> catalogByIceVersion = new TreeMap<Version, Version>();

	public void addCatalogVersion(Version iceVersion, Version catalogVersion) {
		catalogByIceVersion.put(iceVersion, catalogVersion);
	}

	/**
	 * @return the catalog version listed for the newest ICE version not newer than the given one;
	 *         for an ICE version older than all listed, the catalog version of the oldest; null
	 *         when nothing is listed
	 */
	public Version getCatalogVersionByIceVersion(Version iceVersion) {
		Map.Entry<Version, Version> entry = catalogByIceVersion.floorEntry(iceVersion);
		if (entry == null) {
			entry = catalogByIceVersion.firstEntry();
		}
		return (entry == null) ? null : entry.getValue();
	}
}
