package net.dalmedex.icebox.utilities;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The catalog configuration at start unzips each catalog's Update.zip, an archive that zipFolder
 * makes: file entries only, some of them in sub-folders.
 */
public class FolderZipperTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void unzipMakesTheFoldersOfNestedFiles() throws Exception
	{
		File source = temp.newFolder("source");
		File nested = new File(new File(source, "DESKS"), "desks.sdb");
		assertTrue(nested.getParentFile().mkdirs());
		assertTrue(nested.createNewFile());
		File zip = new File(temp.getRoot(), "Update.zip");
		FolderZipper.zipFolder(source, zip);

		File target = temp.newFolder("target");
		FolderZipper.unzip(zip, target, true);

		assertTrue("the nested file was not unzipped", new File(new File(target, "DESKS"), "desks.sdb").isFile());
	}
}
