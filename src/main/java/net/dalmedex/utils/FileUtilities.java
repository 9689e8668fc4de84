package net.dalmedex.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers of the 3D tools.
 */
public final class FileUtilities
{
	/** The user's temporary folder, ending with a separator. */
	public static final String USER_TEMP_DIRECTORY_STRING = withSeparator(System.getProperty("java.io.tmpdir"));

	private FileUtilities()
	{
	}

	private static String withSeparator(String folder)
	{
		if (folder == null)
		{
			folder = ".";
		}
		return folder.endsWith(File.separator) || folder.endsWith("/") ? folder : folder + File.separator;
	}

	/**
	 * A new, empty folder in the system's temporary folder.
	 */
	public static File createTempDir() throws IOException
	{
		return Files.createTempDirectory("ICE_").toFile();
	}
}
