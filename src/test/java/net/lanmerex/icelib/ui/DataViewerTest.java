package net.lanmerex.icelib.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxMainPanel;

/**
 * Behind the licence check the data viewer is opened as its menu entry does, closed by the user
 * and opened again: a new viewer opens, not the closed one.
 */
public class DataViewerTest
{
	@Test(timeout = 240000)
	public void aClosedViewerIsNotOpenedAgain() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(Job.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB reopened a new viewer=true showing=true\n"));
	}

	public static class Job
	{
		public static void run(IceBoxMainPanel panel, String[] args) throws Exception
		{
			DataViewer[] viewers = new DataViewer[2];
			SwingUtilities.invokeAndWait(() -> (viewers[0] = DataViewer.getInstance()).setVisible(true));
			SwingUtilities.invokeAndWait(() -> viewers[0].dispatchEvent(new WindowEvent(viewers[0], WindowEvent.WINDOW_CLOSING)));
			SwingUtilities.invokeAndWait(() -> (viewers[1] = DataViewer.getInstance()).setVisible(true));
			System.out.println("JOB reopened a new viewer=" + (viewers[1] != viewers[0]) + " showing=" + viewers[1].isShowing());
		}
	}
}
