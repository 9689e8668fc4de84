package net.lanmerex.icebox.log.reporter;

import java.io.File;
import java.io.IOException;

import net.lanmerex.utilities.LogUtilities;

import org.apache.log4j.Logger;

/**
 * A Simple file utility which can be used to delete a file.
 * 
 */
public class FileUtil {
	private static Logger logger = Logger.getLogger(FileUtil.class);

	/**
	 * Delete a file physically from the disk,
	 * 
	 * @param fileToDelete
	 *            File
	 */
	public static void deleteFile(File fileToDelete) {
		// Up to 10000 rounds while the file still exists. Each round runs delete.bat on the quoted
		// path and then tries File.delete, so the worst case includes about 100 seconds of 10 ms
		// sleeps.
		for (int numItt = 0; fileToDelete.exists() && numItt < 10000; numItt++) {
			try {
				String deleteCommand = getDeleteBatchDir() + " \"" + fileToDelete.getAbsolutePath() + "\"";
				Runtime.getRuntime().exec(deleteCommand);

			} catch (IOException ex) {
				logger.debug(ex);
				ex.printStackTrace();
			}
			tryDeleteFile(fileToDelete);
		}
	}

	private static void tryDeleteFile(File fileToDelete) {
		if (!fileToDelete.delete()) {
			// Collecting garbage first lets unreferenced streams that still hold the file open be
			// released before the retry.
			System.gc();
			if (!fileToDelete.delete()) {
				try {
					// A short pause before the next round; an interruption is ignored.
					Thread.sleep(10L);
				} catch (InterruptedException ex) {
				}
			}
		}
	}

	public static void deleteFiles(File[] filesToDelete) {
		for (File fileToDelete : filesToDelete) {
			deleteFile(fileToDelete);
		}
	}

	private static String getLogFileDirPath() {
		return LogUtilities.getLogDirectory();
	}

	/**
	 * @return String path of the delete batch file
	 */
	public static String getDeleteBatchDir() {
		// delete.bat is looked up in the log directory.
		return getLogFileDirPath() + File.separator + "delete.bat";
	}
}
