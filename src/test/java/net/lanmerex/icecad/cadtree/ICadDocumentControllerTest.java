/*
 * Runs the controller job behind the licence check and checks that uncompressed ice data shorter
 * than the writer's buffer still reaches the opened file.
 */
package net.lanmerex.icecad.cadtree;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import net.lanmerex.icebox.BehindTheCheck;

import org.junit.Test;

/** Loading the ice data kept in a drawing, behind the licence check. */
public class ICadDocumentControllerTest
{
	@Test(timeout = 240000)
	public void uncompressedIceDataSmallerThanTheWriterBufferIsOpened() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(ICadDocumentControllerJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		// Length 6 is the byte count of "<ice/>", the record data the job writes.
		assertTrue(out, out.contains("JOB opened dwgtoice.tmp length 6"));
	}
}
