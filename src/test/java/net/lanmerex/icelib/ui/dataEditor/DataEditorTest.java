package net.lanmerex.icelib.ui.dataEditor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/** Behind the licence check the data editor opens over the reference data with its menus. */
public class DataEditorTest
{
	@Test(timeout = 240000)
	public void theDataEditorOpens() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(DataEditorJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB data editor 'Ice Sculptor' showing=true menus=File;View;Options;Macros;Tools;Validation;Help;Developer;"));
		assertTrue(out, !out.contains(" threw "));
	}
}
