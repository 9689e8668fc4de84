package net.lanmerex.icelib.ui.dataEditor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * Behind the licence check SIFAnalyzer reads the user's configuration, opens its report window,
 * and its SIFBroker asks for the named catalog's sdb file under the catalog root in today's
 * folder: the user's catalog ships as an xlsx file, and only the catalog wizard's product parse
 * step writes sdb and idx files, so it says it cannot read it.
 */
public class SifAnalyzerTest
{
	@Test(timeout = 240000)
	public void theSifAnalyzerAsksForTheCatalogsSdbFile() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String root = new File("src/test/resources/catalogs").getAbsolutePath();
		String out = BehindTheCheck.run(SifAnalyzerJob.class, "-", root);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB SIFAnalyzer threw java.lang.IllegalArgumentException: Cannot read database file (" + root + "/"
				+ new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + "/OWN_DESKS.sdb)\n"));
		assertTrue(out, out.contains("JOB SIFAnalyzer window 'SIF Analysis Report'\n"));
	}
}
