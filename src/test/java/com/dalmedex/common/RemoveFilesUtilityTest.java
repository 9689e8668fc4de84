/*
 * Builds an ice folder holding a catalogs folder with two empty files, runs RemoveFilesUtility
 * with a list that names one file and the catalog folder itself, and checks that the named file
 * goes while the folder and the unlisted file stay. Context answers every question the utility may
 * ask without a prompt.
 */
package com.dalmedex.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The catalog update's first step removes the files that a catalog lists under removeFiles, within
 * the ICE and catalog install folders; the folders themselves stay.
 */
public class RemoveFilesUtilityTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void listedFilesGoAndTheCatalogFolderStays() throws Exception
	{
		File ice = temp.newFolder("ice");
		File catalogs = temp.newFolder("ice", "catalogs");
		File old = new File(catalogs, "old.sdb");
		File kept = new File(catalogs, "kept.sdb");
		assertTrue(old.createNewFile());
		assertTrue(kept.createNewFile());

		// The list is comma separated with a space after the comma, and its second entry names the
		// catalog folder, so the checks below also cover that a folder entry removes neither the
		// folder nor its other files.
		boolean done = new RemoveFilesUtility(ice.getPath(), catalogs.getPath(), "catalogs/old.sdb, catalogs/").removeFiles(new Context());

		assertTrue(done);
		assertFalse("the listed file is still there", old.exists());
		assertTrue("the catalog folder was removed", catalogs.isDirectory());
		assertTrue("a file that was not listed was removed", kept.exists());
	}

	private static class Context implements AppContext
	{
		public void setProgress(int progress) {}

		public void setProgressMessage(String message) {}

		public void handleCancel() {}

		/**
		 * Every retry question gets Result.NO and every skipped file lets the run go on, so
		 * nothing waits on a user.
		 */
		public Result shouldRetry(File file) { return Result.NO; }

		public boolean shouldContinue(File skippedFile) { return true; }
	}
}
