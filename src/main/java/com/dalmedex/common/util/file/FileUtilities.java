package com.dalmedex.common.util.file;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;

/**
 * File helpers of the installer utilities.
 */
public class FileUtilities {
	private static Logger logger = Logger.getLogger(FileUtilities.class);

	/**
	 * Closes the stream, logging rather than throwing a failure; null is ignored.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				logger.debug("Problem closing a stream", e);
			}
		}
	}

	/**
	 * Copies a file or a whole folder, replacing what is at the target.
	 */
	public static void copy(File source, File target) throws IOException {
		if (source.isDirectory()) {
			target.mkdirs();
			File[] children = source.listFiles();
			if (children != null) {
				for (File child : children) {
					copy(child, new File(target, child.getName()));
				}
			}
		} else {
			File parent = target.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 *
	 * @return true when nothing is left at the path
	 */
	public static boolean delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return !file.exists() || file.delete();
	}
}
