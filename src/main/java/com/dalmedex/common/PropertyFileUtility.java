/*
 * Merges a product's listed settings into one ICE properties file: the current file, if any, is
 * loaded, each listed key overrides or adds its value, and the whole map is written back, so keys
 * the product does not list keep their values.
 */
package com.dalmedex.common;

import com.dalmedex.common.databeans.CatalogConfigurationProperties;
import com.dalmedex.common.databeans.IceInstallProperties;
import com.dalmedex.common.util.file.FileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Writes the settings a catalog product asks for into an ICE settings file: the product's
 * "propertyFile" (relative to the install folder) gets each "key=value" of its "properties" list.
 */
public class PropertyFileUtility {
	private static Logger logger = Logger.getLogger(PropertyFileUtility.class);

	private final IceInstallProperties installProperties;
	private final CatalogConfigurationProperties catalogConfig;

	public PropertyFileUtility(IceInstallProperties installProperties, CatalogConfigurationProperties catalogConfig) {
		this.installProperties = installProperties;
		this.catalogConfig = catalogConfig;
	}

	/**
	 * @return false when the settings file could not be read or written
	 */
	public boolean configurePropertyFile() {
		String fileName = catalogConfig.getStringProperty("propertyFile");
		List<String> settings = catalogConfig.getListProperty("properties");
		// Nothing listed means nothing to do, and the file is left untouched.
		if (fileName == null || settings == null || settings.isEmpty()) {
			return true;
		}
		File file = new File(installProperties.getInstallFolder(), fileName);
		Properties properties = new Properties();
		InputStream in = null;
		OutputStream out = null;
		try {
			if (file.isFile()) {
				in = new FileInputStream(file);
				properties.load(in);
				// Closed and set to null before the same file is opened for writing, so the
				// finally block skips it.
				FileUtilities.close(in);
				in = null;
			}
			for (String setting : settings) {
				int eq = setting.indexOf('=');
				// Only the first '=' splits, so "a=b=c" sets a to "b=c"; entries with no key or no
				// '=' are skipped.
				if (eq > 0) {
					properties.setProperty(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
				}
			}
			// Creates the missing folders when the settings file is named inside a new subfolder.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			properties.store(out, "Configured by the catalog manager");
			return true;
		} catch (IOException e) {
			logger.error("Could not configure " + file, e);
			return false;
		} finally {
			FileUtilities.close(in);
			FileUtilities.close(out);
		}
	}
}
