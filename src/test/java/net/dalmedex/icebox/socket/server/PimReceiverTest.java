package net.dalmedex.icebox.socket.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * The PIM start starts its receiver of PIM events; an object that is not an event is shown on the
 * receiver's console and flags nothing.
 */
public class PimReceiverTest
{
	@Test(timeout = 240000)
	public void thePimStartReceivesAndAnObjectThatIsNotAnEventFlagsNothing() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(PimReceiverJob.class, "-PIM");
		assertTrue(out, out.contains("JOB console=Server bound to port 8764|Sending and receiving|not an event"));
		assertTrue(out, out.contains("JOB flagged=0"));
		assertFalse(out, out.contains("FATAL"));
	}
}
