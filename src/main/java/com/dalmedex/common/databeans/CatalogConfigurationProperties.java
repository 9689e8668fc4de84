package com.dalmedex.common.databeans;

import com.dalmedex.common.util.file.FileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * How a catalog product configures ICE, read from "catalog_config.xml" (an XML properties file)
 * in the product's folder. List properties are comma separated.
 */
public class CatalogConfigurationProperties {
	private static Logger logger = Logger.getLogger(CatalogConfigurationProperties.class);

	public static final String FILE_NAME = "catalog_config.xml";

	private final File folder;
	private final Properties properties = new Properties();

	private CatalogConfigurationProperties(File folder) {
		this.folder = folder;
		File file = new File(folder, FILE_NAME);
		if (file.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				properties.loadFromXML(in);
			} catch (IOException e) {
				logger.warn("Could not read " + file, e);
			} finally {
				FileUtilities.close(in);
			}
		}
	}

	/**
	 * @param productFolder the catalog product's folder
	 */
	public static CatalogConfigurationProperties getCatalogConfigurationProperties(String productFolder) {
		return new CatalogConfigurationProperties(new File(productFolder).getAbsoluteFile());
	}

	/**
	 * @return the product's folder, against which its relative paths are resolved
	 */
	public File getFolder() {
		return folder;
	}

	/**
	 * @return the value, or null when not set
	 */
	public String getStringProperty(String key) {
		return properties.getProperty(key);
	}

	/**
	 * @return the comma-separated values, trimmed, without empty ones; null when not set
	 */
	public List<String> getListProperty(String key) {
		String value = properties.getProperty(key);
		if (value == null) {
			return null;
		}
		List<String> values = new ArrayList<String>();
		for (String v : value.split(",")) {
			if (!v.trim().isEmpty()) {
				values.add(v.trim());
			}
		}
		return values;
	}
}
