package net.lanmerex.icelib.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxMainPanel;

/** Behind the licence check the small data editor (types, options, attribute proxies) switches tabs. */
public class DataEditorClassTest
{
	@Test(timeout = 240000)
	public void switchingTabsRefreshesThePanels() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(Job.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB tab Attribute Proxies selected\n"));
		assertTrue(out, !out.contains(" threw "));
	}

	/** Opens the editor over the world that the window loaded and selects its last tab, as a click on it does. */
	public static class Job
	{
		public static void run(IceBoxMainPanel panel, String[] args) throws Exception
		{
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					DataEditor editor = new DataEditor();
					DataEditor.pneTab.setSelectedIndex(2);
					System.out.println("JOB tab " + DataEditor.pneTab.getTitleAt(DataEditor.pneTab.getSelectedIndex()) + " selected");
					editor.dispose();
				}
				catch (Throwable e)
				{
					System.out.println("JOB tab switch threw " + e);
				}
			});
		}
	}
}
