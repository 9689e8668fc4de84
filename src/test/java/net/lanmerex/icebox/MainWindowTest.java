package net.lanmerex.icebox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

/**
 * Behind the licence check the main window opens with a new plan that has solved: its frame,
 * menus, product palette and the floor and plot entities that a new plan's solve adds.
 */
public class MainWindowTest
{
	@Test(timeout = 240000)
	public void theMainWindowOpensWithASolvedNewPlan() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(MainWindowJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB frame=ICE -  - untitled showing=true"));
		assertTrue(out, out.contains("JOB menus=10"));
		assertTrue(out, out.contains("JOB palette=Walls;Doors;Sheets;"));
		assertTrue(out, out.matches("(?s).*JOB plan main=true plotManagers=1 floorFactories=1 floors=[1-9].*"));
		assertFalse(out, out.contains("FATAL"));
		assertFalse(out, out.contains("Unexpected Critical Error"));
	}
}
