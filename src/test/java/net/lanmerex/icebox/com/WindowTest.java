package net.lanmerex.icebox.com;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Container;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lanmerex.ToolMain;

/** The material utility's window as it opens. */
public class WindowTest
{
	@Test(timeout = 120000)
	public void theShownWindowHasItsMenuAndFormLaidOut() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = ToolMain.run(new File("target/classes"), 90, WindowTest.class);
		assertTrue(out, out.contains("JOB menu 800 x 21, form 800 x 979\n"));
	}

	/**
	 * The child, with a display: the window, with no connection yet, as it stands once it is built
	 * and shown, before any later event could lay it out.
	 */
	public static void main(String[] args) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			Container content = new Window(null).getContentPane();
			System.out.println("JOB menu " + content.getComponent(0).getWidth() + " x " + content.getComponent(0).getHeight() + ", form "
					+ content.getComponent(1).getWidth() + " x " + content.getComponent(1).getHeight());
		});
		System.exit(0);
	}
}
