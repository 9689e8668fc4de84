package com.dalmedex.common.databeans;

import com.dalmedex.common.util.file.FileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.dalmedex.installer.common.Version;

import org.apache.log4j.Logger;

/**
 * What the installer recorded about an ICE installation, read from "install.properties" in its
 * install folder: the installed version ("version") and the database the catalogs are kept in
 * ("database.driver", "database.url", "database.host", "database.username", "database.password",
 * "database.name"). A missing file gives empty values.
 */
public class IceInstallProperties {
	private static Logger logger = Logger.getLogger(IceInstallProperties.class);

	public static final String FILE_NAME = "install.properties";

	private final File installFolder;
	private final Properties properties = new Properties();

	private IceInstallProperties(File installFolder) {
		this.installFolder = installFolder;
		File file = new File(installFolder, FILE_NAME);
		if (file.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				properties.load(in);
			} catch (IOException e) {
				logger.warn("Could not read " + file, e);
			} finally {
				FileUtilities.close(in);
			}
		}
	}

	/**
	 * @param installPath the ICE install folder
	 */
	public static IceInstallProperties getIceInstallProperties(String installPath) {
		return new IceInstallProperties(new File(installPath).getAbsoluteFile());
	}

	public File getInstallFolder() {
		return installFolder;
	}

	/**
	 * @return the installed ICE version ("0" when not recorded)
	 */
	public Version getIceVersion() {
		return new Version(properties.getProperty("version", "0"));
	}

	/**
	 * @return the recorded value, or the default when there is none
	 */
	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
}
