package com.dalmedex.common;

import com.dalmedex.common.databeans.IceInstallProperties;
import com.dalmedex.common.util.file.FileUtilities;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Keeps named backups of an ICE installation's configuration in its "backups" folder: the
 * settings ("Property_Files") and, for a full backup, the catalog settings ("catalogbuild").
 */
public class BackupICEUtility {
	private static Logger logger = Logger.getLogger(BackupICEUtility.class);

	static final String BACKUPS_FOLDER = "backups";
	static final String[] PROPERTY_FOLDERS = { "Property_Files" };
	static final String[] CONFIGURATION_FOLDERS = { "Property_Files", "catalogbuild" };

	private final IceInstallProperties installProperties;

	public BackupICEUtility(IceInstallProperties installProperties) {
		this.installProperties = installProperties;
	}

	static File backupFolder(IceInstallProperties installProperties, String name) {
		return new File(new File(installProperties.getInstallFolder(), BACKUPS_FOLDER), name);
	}

	public boolean hasBackup(String name) {
		return backupFolder(installProperties, name).isDirectory();
	}

	/**
	 * Backs up the settings under the name, replacing an older backup of that name.
	 */
	public boolean backupPropertyFiles(String name) {
		return copyToBackup(name, PROPERTY_FOLDERS);
	}

	/**
	 * Backs up the settings and the catalog settings under the name, showing progress.
	 */
	public boolean backup(AppContext context, String name) {
		context.setProgressMessage("Backing up the ICE configuration");
		boolean ok = copyToBackup(name, CONFIGURATION_FOLDERS);
		context.setProgress(ok ? 100 : 0);
		return ok;
	}

	private boolean copyToBackup(String name, String[] folders) {
		File target = backupFolder(installProperties, name);
		FileUtilities.delete(target);
		try {
			for (String folder : folders) {
				File source = new File(installProperties.getInstallFolder(), folder);
				if (source.exists()) {
					FileUtilities.copy(source, new File(target, folder));
				}
			}
			target.mkdirs();
			return true;
		} catch (IOException e) {
			logger.error("Backup " + name + " failed", e);
			return false;
		}
	}
}
