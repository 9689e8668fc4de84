package net.dalmedex.common.io.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Packs files and folders into zip archives and unpacks them.
 */
public final class Archiver
{
	private static Logger logger = Logger.getLogger(Archiver.class);

	private static final int BUFFER_SIZE = 64 * 1024;

	private Archiver()
	{
	}

	/**
	 * Unpacks every entry of the archive below the folder. Entries that would land outside the
	 * folder are skipped.
	 *
	 * @param overwrite when false, files that already exist are kept as they are.
	 * @return true when the archive was read to its end.
	 */
	public static boolean unzipFileToFolder(File zipFile, File folder, boolean overwrite)
	{
		ZipFile zip = null;
		try
		{
			zip = new ZipFile(zipFile);
			String root = folder.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				if (!(target.getCanonicalPath() + (entry.isDirectory() ? File.separator : "")).startsWith(root))
				{
					logger.warn("Skipping entry outside the target folder: " + entry.getName());
					continue;
				}
				if (entry.isDirectory())
				{
					target.mkdirs();
					continue;
				}
				if (target.exists() && !overwrite)
				{
					continue;
				}
				if (target.getParentFile() != null)
				{
					target.getParentFile().mkdirs();
				}
				InputStream in = zip.getInputStream(entry);
				try
				{
					copy(in, target);
				}
				finally
				{
					in.close();
				}
				if (entry.getTime() > 0)
				{
					target.setLastModified(entry.getTime());
				}
			}
			return true;
		}
		catch (IOException e)
		{
			logger.error("Could not unpack " + zipFile + " to " + folder, e);
			return false;
		}
		finally
		{
			if (zip != null)
			{
				try
				{
					zip.close();
				}
				catch (IOException e)
				{
					logger.debug("Could not close " + zipFile, e);
				}
			}
		}
	}

	/**
	 * Packs the files and folders (with everything below them) into a new archive. Each one is
	 * stored under its own name at the top of the archive.
	 *
	 * @param filter when not null, only files (and folders) it accepts are packed.
	 * @param storeOnly when true, entries are stored without compression.
	 * @return true when the archive was written.
	 */
	public static boolean zipFilesOrFolder(List<File> filesOrFolders, FileFilter filter, boolean storeOnly, String zipFileName)
	{
		ZipOutputStream out = null;
		try
		{
			out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
			out.setLevel(storeOnly ? 0 : 9);
			File zipFile = new File(zipFileName).getCanonicalFile();
			for (File file : filesOrFolders)
			{
				add(out, file, file.getName(), filter, zipFile);
			}
			out.close();
			out = null;
			return true;
		}
		catch (IOException e)
		{
			logger.error("Could not write the archive " + zipFileName, e);
			return false;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					logger.debug("Could not close " + zipFileName, e);
				}
			}
		}
	}

	private static void add(ZipOutputStream out, File file, String name, FileFilter filter, File zipFile) throws IOException
	{
		if (!file.exists() || (filter != null && !filter.accept(file)) || file.getCanonicalFile().equals(zipFile))
		{
			return;
		}
		if (file.isDirectory())
		{
			ZipEntry entry = new ZipEntry(name + "/");
			entry.setTime(file.lastModified());
			out.putNextEntry(entry);
			out.closeEntry();
			File[] children = file.listFiles();
			if (children != null)
			{
				for (File child : children)
				{
					add(out, child, name + "/" + child.getName(), filter, zipFile);
				}
			}
			return;
		}
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(file.lastModified());
		out.putNextEntry(entry);
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try
		{
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, read);
			}
		}
		finally
		{
			in.close();
		}
		out.closeEntry();
	}

	private static void copy(InputStream in, File target) throws IOException
	{
		OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
		try
		{
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, read);
			}
		}
		finally
		{
			out.close();
		}
	}
}
