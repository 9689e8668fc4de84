package com.dalmedex.common;

import com.dalmedex.common.databeans.CatalogConfigurationProperties;
import com.dalmedex.common.databeans.IceInstallProperties;
import com.dalmedex.common.exceptions.UserException;
import com.dalmedex.common.util.file.FileUtilities;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Copies a catalog product's content into the ICE installation: each folder of the product's
 * "copyFolders" list (relative to the product folder) is copied to the same place in the install
 * folder.
 */
public class ProjectUpdaterUtility {
	private static Logger logger = Logger.getLogger(ProjectUpdaterUtility.class);

	private final IceInstallProperties installProperties;
	private final CatalogConfigurationProperties catalogConfig;

	public ProjectUpdaterUtility(IceInstallProperties installProperties, CatalogConfigurationProperties catalogConfig) {
		this.installProperties = installProperties;
		this.catalogConfig = catalogConfig;
	}

	/**
	 * @return false when copying failed or the user stopped
	 */
	public boolean updateProject(AppContext context) {
		List<String> folders = catalogConfig.getListProperty("copyFolders");
		if (folders == null) {
			return true;
		}
		try {
			for (int i = 0; i < folders.size(); i++) {
				context.handleCancel();
				String folder = folders.get(i);
				File source = new File(catalogConfig.getFolder(), folder);
				if (!source.exists()) {
					logger.warn("The product has no " + source);
					continue;
				}
				context.setProgressMessage("Copying " + folder);
				FileUtilities.copy(source, new File(installProperties.getInstallFolder(), folder));
				context.setProgress((i + 1) * 100 / folders.size());
			}
			return true;
		} catch (IOException e) {
			logger.error("Updating the ICE project failed", e);
			return false;
		} catch (UserException e) {
			logger.info("Updating the ICE project was stopped by the user");
			return false;
		}
	}
}
