package net.dalmedex.utils;

import java.io.File;
import java.io.IOException;

import net.dalmedex.common.io.zip.Archiver;

/**
 * Zip helpers of the 3D tools.
 */
public final class ZipUtil
{
	private ZipUtil()
	{
	}

	/**
	 * Unpacks the archive into the folder, replacing files that are there.
	 */
	public static void unzip(String zipFile, String folder) throws IOException
	{
		File target = new File(folder);
		target.mkdirs();
		if (!Archiver.unzipFileToFolder(new File(zipFile), target, true))
		{
			throw new IOException("Could not unpack " + zipFile + " to " + folder);
		}
	}
}
