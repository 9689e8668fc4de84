package net.dalmedex.icebox.catalogWizard.utility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies single files for the catalog wizard.
 */
public final class FileCopy
{
	private FileCopy()
	{
	}

	/**
	 * Copies the file over the target (replacing it), keeping the modification time. Missing
	 * folders of the target are created.
	 */
	public static void copy(File source, File target) throws IOException
	{
		if (!source.isFile())
		{
			throw new IOException("Cannot copy " + source + ": it is not a readable file");
		}
		File folder = target.getAbsoluteFile().getParentFile();
		if (folder != null && !folder.exists() && !folder.mkdirs())
		{
			throw new IOException("Cannot create the folder " + folder);
		}
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
	}
}
