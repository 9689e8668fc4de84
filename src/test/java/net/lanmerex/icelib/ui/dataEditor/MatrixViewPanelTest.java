package net.lanmerex.icelib.ui.dataEditor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.OptionObject;

/**
 * Behind the licence check the matrix view keeps one scroll pane around its table when a new parent
 * is selected, and lays out the new table of a search.
 */
public class MatrixViewPanelTest
{
	@Test(timeout = 240000)
	public void selectingAParentKeepsOneScrollPane() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(Job.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB matrix view holds 1 component(s)\n"));
	}

	@Test(timeout = 240000)
	public void searchingAgainKeepsTheTableShown() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(Job.class, "-", "search");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB matrix view table shown true\n"));
	}

	/** Builds the panel and selects the world's BasicFloor as a new parent twice. */
	public static class Job
	{
		public static void run(IceBoxMainPanel panel, String[] args) throws Exception
		{
			if (args.length > 0 && args[0].equals("search"))
			{
				search();
				return;
			}
			SwingUtilities.invokeAndWait(() -> {
				MatrixViewPanel view = new MatrixViewPanel(new HashMap<String, OptionObject>());
				OptionObject parent = net.lanmerex.icelib.main.Solution.getWorldOptions().get("BasicFloor");
				view.newParentSelected(parent);
				view.newParentSelected(parent);
				System.out.println("JOB matrix view holds " + view.getComponentCount() + " component(s)");
			});
		}

		/** Opens the matrix viewer, types BasicFloor into its search field and presses Enter, which searches again. */
		private static void search() throws Exception
		{
			DialogDriver.start("MatrixViewer", () -> SwingUtilities.invokeAndWait(() -> MatrixViewFrame.getInstance()));
			java.awt.Window frame = DialogDriver.waitForWindow("Matrix Viewer");
			javax.swing.JTextField field = DialogDriver.find(((javax.swing.JFrame) frame).getContentPane(), javax.swing.JTextField.class);
			SwingUtilities.invokeAndWait(() -> field.setText("BasicFloor"));
			Thread.sleep(1000);
			SwingUtilities.invokeAndWait(() -> field.postActionEvent());
			Thread.sleep(1000);
			SwingUtilities.invokeAndWait(() -> {
				java.awt.Component pane = MatrixViewFrame.matrixView.getComponent(0);
				System.out.println("JOB matrix view table size " + pane.getWidth() + "x" + pane.getHeight());
				System.out.println("JOB matrix view table shown " + (pane.getWidth() > 0 && pane.getHeight() > 0));
			});
		}
	}
}
