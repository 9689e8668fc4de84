/*
 * Writes two files, both named ice.log, into separate temporary folders, and zips them into memory
 * through ZipUtil. It then counts the entries read back: two entries show that neither file
 * replaced or dropped the other.
 */
package net.lanmerex.icebox.log.reporter;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The archive of log files that a report sends.
 */
public class ZipUtilTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void filesOfOneNameInTwoFoldersAreBothZipped() throws Exception
	{
		File first = new File(folder.newFolder("logs"), "ice.log");
		File second = new File(folder.newFolder("agent"), "ice.log");
		Files.write(first.toPath(), "first\n".getBytes());
		Files.write(second.toPath(), "second\n".getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipUtil zip = new ZipUtil();
		zip.setFiles(Arrays.asList(first, second));
		zip.setOutputStream(out);

		zip.zip();

		int entries = 0;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(out.toByteArray())))
		{
			// getNextEntry returns null when no entries remain, so the loop counts each entry once
			// without reading its data.
			while (in.getNextEntry() != null)
				entries++;
		}
		assertEquals(2, entries);
	}
}
