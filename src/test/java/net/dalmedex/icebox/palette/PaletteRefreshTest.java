package net.dalmedex.icebox.palette;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * The palette reloads on the event thread from the tree that refreshSkeleton changes on another
 * thread (the new command's, at start): no reload may walk it while it changes. A frame style
 * kept among the expired master styles is found by name and put back in the library.
 */
public class PaletteRefreshTest
{
	@Test(timeout = 240000)
	public void thePaletteReloadsWhileItsSkeletonIsRefreshed() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(PaletteRefreshJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB refreshed"));
		assertFalse(out, out.contains("NoSuchElementException"));
		assertFalse(out, out.contains("FATAL"));
		assertFalse(out, out.contains("Unexpected Critical Error"));
	}

	@Test(timeout = 240000)
	public void anExpiredFrameStyleStillInUseIsFoundByName() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(PaletteRefreshJob.class, "-", "expired");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB expired style found=true in library=true"));
	}
}
