package net.lanmerex.icelib.ui.dataEditor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.OptionObject;

/** Behind the licence check the matrix view keeps one scroll pane around its table when a new parent is selected. */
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

	/** Builds the panel and selects the world's BasicFloor as a new parent twice. */
	public static class Job
	{
		public static void run(IceBoxMainPanel panel, String[] args) throws Exception
		{
			SwingUtilities.invokeAndWait(() -> {
				MatrixViewPanel view = new MatrixViewPanel(new HashMap<String, OptionObject>());
				OptionObject parent = net.lanmerex.icelib.main.Solution.getWorldOptions().get("BasicFloor");
				view.newParentSelected(parent);
				view.newParentSelected(parent);
				System.out.println("JOB matrix view holds " + view.getComponentCount() + " component(s)");
			});
		}
	}
}
