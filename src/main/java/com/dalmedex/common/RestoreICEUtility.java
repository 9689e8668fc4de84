package com.dalmedex.common;

import com.dalmedex.common.databeans.IceInstallProperties;
import com.dalmedex.common.util.file.FileUtilities;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Puts a backup made by {@link BackupICEUtility} back: each folder in the backup replaces the
 * installation's folder of that name.
 */
public class RestoreICEUtility {
	private static Logger logger = Logger.getLogger(RestoreICEUtility.class);

	private final IceInstallProperties installProperties;

	public RestoreICEUtility(IceInstallProperties installProperties) {
		this.installProperties = installProperties;
	}

	/**
	 * @return false when there is no such backup or it could not be put back
	 */
	public boolean restore(String name) {
		File backup = BackupICEUtility.backupFolder(installProperties, name);
		File[] folders = backup.listFiles();
		if (folders == null) {
			logger.warn("There is no backup named " + name);
			return false;
		}
		try {
			for (File folder : folders) {
				File target = new File(installProperties.getInstallFolder(), folder.getName());
				FileUtilities.delete(target);
				FileUtilities.copy(folder, target);
			}
			return true;
		} catch (IOException e) {
			logger.error("Restoring backup " + name + " failed", e);
			return false;
		}
	}
}
