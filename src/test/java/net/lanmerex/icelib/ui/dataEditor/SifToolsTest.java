package net.lanmerex.icelib.ui.dataEditor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * Behind the licence check, SIFVerification and SIFFilterer read the user's own SIF files
 * (src/test/resources/sif/own: desks.sif, chairs.sif and a broken one) through their own dialogs.
 */
public class SifToolsTest
{
	@Test(timeout = 240000)
	public void theSifToolsReadTheUsersSifFiles() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(SifToolsJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB SIFVerification window 'SIF Verification - desks.sif chairs.sif ' rows=Root (5);desks.sif (3);SL=Desks (3);"
				+ "SL= Oak desks (2);PN=OAK-DESK-60;PN=OAK-DESK-72;SL= Maple desks (1);PN=MAPLE-DESK-60;chairs.sif (2);SL=Chairs (2);PN=TASK-CHAIR;PN=GUEST-CHAIR;"));
		// SIFFilterer reads the first of its three files into its tree and matches the PNs against
		// the world's options (none of the reference options is a part of these files).
		assertTrue(out, out.contains("JOB SIFFilterer files=3 first=desks.sif\n"));
		assertTrue(out, out.contains("Total PNs: 3\nSkus with no Ice Option, or messed up Base_SKU attribute\nSL=Root (PNs: 3)\nSL=\tDesks (PNs: 3)\n"
				+ "SL=\t\tOak desks (PNs: 2)\nPN=\t\t\tOAK-DESK-60\nPN=\t\t\tOAK-DESK-72\nSL=\t\tMaple desks (PNs: 1)\nPN=\t\t\tMAPLE-DESK-60\n"));
		assertTrue(out, out.contains("Line is not SL or PN: This is no SIF file\nLine is not SL or PN: PN OAK-DESK-60\nTotal PNs: 0\n"));
		assertTrue(out, out.contains("JOB SIFFilterer said Error: You must select all 3 sif files"));
		assertTrue(out, !out.contains(" threw "));
	}
}
