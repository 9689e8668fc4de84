package net.lanmerex.icelib.ui.dataEditor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * Behind the licence check SIFImporter reads the user's own SIF files as its three parts (table
 * of contents, products, options) into its trees, says its own message for two files, and its
 * table of contents refuses the broken file's line.
 */
public class SifImporterTest
{
	@Test(timeout = 240000)
	public void theSifImporterReadsTheUsersSifFiles() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(SifImporterJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB SIFImporter said Message: You must select THREE parts of the SIF data.\n"));
		assertTrue(out, out.contains("JOB SIFImporter tree DnDTree rows=Root;UN_KNOWN_OAK-DESK-60;Maple_desks;UN_KNOWN_MAPLE-DESK-60;\n"
				+ "JOB SIFImporter tree JTree rows=ROOT;UN_KNOWN_OAK-DESK-60;UN_KNOWN_OAK-DESK-72;UN_KNOWN_MAPLE-DESK-60;\n"));
		assertTrue(out, out.contains("ERROR [TOCStructure:addItemToTOC] Invalid key: [PN OAK-DESK-60=]\n"));
		assertTrue(out, out.contains("JOB SIFImporter tree DnDTree rows=Root;\nJOB SIFImporter tree JTree rows=ROOT;\n"));
		assertTrue(out, !out.contains(" threw "));
	}
}
