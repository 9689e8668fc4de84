package net.dalmedex.common.io;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * File helpers shared by the tools.
 */
public final class FileUtilities
{
	private static Logger logger = Logger.getLogger(FileUtilities.class);

	private FileUtilities()
	{
	}

	/**
	 * Deletes the file, or the folder with everything below it. Symbolic links are deleted, not
	 * followed.
	 *
	 * @return true when nothing of it is left.
	 */
	public static boolean deleteAllFilesTree(File file)
	{
		if (file == null || (!file.exists() && !java.nio.file.Files.isSymbolicLink(file.toPath())))
		{
			return true;
		}
		if (file.isDirectory() && !java.nio.file.Files.isSymbolicLink(file.toPath()))
		{
			File[] children = file.listFiles();
			if (children != null)
			{
				for (File child : children)
				{
					deleteAllFilesTree(child);
				}
			}
		}
		if (!file.delete())
		{
			logger.warn("Could not delete " + file.getAbsolutePath());
			return false;
		}
		return true;
	}
}
