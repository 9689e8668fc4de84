package net.lanmerex.icebox.cables;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/** A cable typical stamped in the plan behind the licence check gives two linked connections and a solved cable. */
public class CableTest
{
	@Test(timeout = 240000)
	public void aCableIsStampedBetweenTwoConnectionsAndSolved() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(CableJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB typical cables=1"));
		assertTrue(out, out.contains("JOB connections=2"));
		assertTrue(out, out.matches("(?s).*JOB linked=true apart=\\(-?48\\.0+\\d*, -?24\\.0+\\d*, 0\\.0\\).*"));
		assertTrue(out, out.contains("JOB cable length=53.66563"));
		assertFalse(out, out.contains("Exception caught building Attributes"));
		assertFalse(out, out.contains("Unexpected Critical Error"));
	}
}
