package net.dalmedex.icebox.socket.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * The PIM start starts its receiver of PIM events: two events sent for two items of the plan flag
 * those items with the events' messages; an object that is not an event is only shown on the
 * receiver's console.
 */
public class PimReceiverTest
{
	@Test(timeout = 240000)
	public void thePimStartFlagsTheItemsThatEventsNameAndOnlyShowsOtherObjects() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(PimReceiverJob.class, "-PIM");
		assertTrue(out, out.contains("JOB console=Server bound to port 8764|"));
		assertTrue(out, out.contains("|not an event"));
		String sent = out.replaceAll("(?s).*JOB sent=(\\S*).*", "$1");
		String flagged = out.replaceAll("(?s).*JOB flagged=(\\d+) (\\S*).*", "$1 $2");
		assertTrue(out, flagged.startsWith("2 "));
		for (String item : sent.split(";"))
		{
			assertTrue(out, flagged.contains(item + ";"));
		}
		assertFalse(out, out.contains("FATAL"));
	}
}
