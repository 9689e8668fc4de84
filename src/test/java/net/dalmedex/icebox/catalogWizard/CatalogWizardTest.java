package net.dalmedex.icebox.catalogWizard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * Behind the licence check the catalog wizard's main opens its window (its finish-map step is
 * built before a catalog is chosen) at its preferred size over its thirteen steps, and Next moves
 * on through them.
 */
public class CatalogWizardTest
{
	@Test(timeout = 240000)
	public void theCatalogWizardOpensOverItsStepsAndGoesOn() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(CatalogWizardJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertFalse(out, out.contains("Catalog is null, cannot retrieve Catalog Type"));
		assertTrue(out, out.contains("JOB wizard window=true size=1250x650"));
		assertTrue(out, out.contains("JOB wizard steps=1-Settings;2-Find Catalogs;3-Raw Data;4-Name Search;5-Extract;6-Properties;7-SIF Import;"
				+ "8-Product Parse;9-Asset Search;10-Asset Processing;11-Resource Map;12-Finish Map;13-Reports;"));
		assertTrue(out, out.contains("JOB wizard at 2-Find Catalogs\n"));
		assertTrue(out, out.contains("JOB wizard at 4-Name Search\n"));
	}

	/** A browse button of the Settings step puts the chosen folder in its field. */
	@Test(timeout = 240000)
	public void browsingForTheWorkingFolderFillsItIn() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(CatalogWizardJob.class, "-", "browse");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB wizard browsed working folder=true\n"));
	}

	/** A saved session keeps no database root password, and opens again. */
	@Test(timeout = 240000)
	public void aSavedSessionKeepsNoRootPasswordAndOpensAgain() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(CatalogWizardJob.class, "-", "session");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB wizard saved session=true root password in it=false\n"));
		assertTrue(out, out.contains("JOB wizard opened session client=Own Furniture\n"));
	}
}
