package com.dalmedex.common;

import com.dalmedex.common.exceptions.UserException;
import com.dalmedex.common.util.file.FileUtilities;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Removes files a catalog product lists as no longer wanted. Each comma-separated path is taken
 * relative to the ICE install folder, or to the catalog install folder when it starts with
 * "catalogs/"; a path that leaves those folders is ignored.
 */
public class RemoveFilesUtility {
	private static Logger logger = Logger.getLogger(RemoveFilesUtility.class);

	private final File iceInstall;
	private final File catalogInstall;
	private final String removeFiles;

	public RemoveFilesUtility(String iceInstall, String catalogInstall, String removeFiles) {
		this.iceInstall = new File(iceInstall).getAbsoluteFile();
		this.catalogInstall = new File(catalogInstall).getAbsoluteFile();
		this.removeFiles = removeFiles;
	}

	/**
	 * @return false when the user stopped, or a file could not be removed and the user chose not
	 *         to go on
	 */
	public boolean removeFiles(AppContext context) {
		if (removeFiles == null || removeFiles.trim().isEmpty()) {
			return true;
		}
		String[] paths = removeFiles.split(",");
		try {
			for (int i = 0; i < paths.length; i++) {
				context.handleCancel();
				String path = paths[i].trim();
				if (path.isEmpty()) {
					continue;
				}
				File base = path.startsWith("catalogs/") ? catalogInstall : iceInstall;
				File file = new File(base, path.startsWith("catalogs/") ? path.substring(9) : path).toPath().normalize().toFile();
				if (!file.toPath().startsWith(base.toPath()) || file.toPath().equals(base.toPath())) {
					logger.warn("Not removing " + path + ": it is outside the installation");
					continue;
				}
				context.setProgressMessage("Removing " + path);
				while (!FileUtilities.delete(file)) {
					if (context.shouldRetry(file) != AppContext.Result.YES) {
						if (!context.shouldContinue(file)) {
							return false;
						}
						break;
					}
				}
				context.setProgress((i + 1) * 100 / paths.length);
			}
			return true;
		} catch (UserException e) {
			logger.info("Removing files was stopped by the user");
			return false;
		}
	}
}
