package net.lanmerex.icebox.entries;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * Behind the licence check, entries of the main window open without an error: Current File
 * Settings, Draw Area, Properties and Finishes, Non-visible Items (listing an item added as
 * non-visible), Configure ICE Memory; a colour chosen in the colour selector leaves a swatch that
 * is read back.
 */
public class EntriesTest
{
	@Test(timeout = 240000)
	public void theEntriesOpenWithoutAnError() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(EntriesJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB settings Elevations: ") && out.contains("|Elevation dimension offset|") && out.contains("|Elevation row spacing|"));
		assertTrue(out, out.contains("Finished executing DrawSelectionAreaCommand (class DrawSelectionAreaCommand) Result:true"));
		assertTrue(out, out.contains("JOB properties Properties(icon);Finishes(icon);"));
		assertTrue(out, out.contains("JOB finishes Properties(icon);Finishes(icon);"));
		assertTrue(out, out.contains("JOB non-visible rows=0"));
		assertTrue(out, out.contains("JOB non-visible rows=1 [Item=NV-100, Description=Delivery, Quantity=2]"));
		assertTrue(out, out.contains("JOB swatch resources/images/colors/012200034.jpg read the colour"));
		assertTrue(out, out.contains("JOB memory ICE has detected"));
		assertFalse(out, out.contains("is null"));
		assertFalse(out, out.contains("FATAL"));
		assertFalse(out, out.contains("Unexpected Critical Error"));
	}
}
