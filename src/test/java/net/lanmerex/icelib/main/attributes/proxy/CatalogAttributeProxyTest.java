/*
 * Runs a job in a child process behind the licence check and checks the line it prints. The job
 * installs a property editor whose dialog has been made but not sized, then lays out a catalog
 * attribute proxy's image grid. It prints whether the layout finished or threw.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.ui.PropertyEditor;
import net.lanmerex.utilities.IceDialog;

public class CatalogAttributeProxyTest
{
	@Test(timeout = 240000)
	public void theImageGridIsLaidOutBeforeTheEditorHasAWidth() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(CatalogAttributeProxyTest.class, "-");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB image grid laid out\n"));
	}

	/** The job: the property editor's dialog is made but not yet sized, so it reports a width of 0. */
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		// invokeAndWait runs the Swing work on the event thread, and run returns only after the
		// job has printed its line.
		SwingUtilities.invokeAndWait(() -> {
			new PropertyEditor(new Vector())
			{
				{
					// The instance initializer sets the dialog and instance fields directly, so
					// the dialog is never sized and reports a width of 0.
					dialog = new IceDialog();
					propertyEditorInstance = this;
				}
			};
			try
			{
				new CatalogAttributeProxy("Finish", "Finish").layoutImageContainers();
				System.out.println("JOB image grid laid out");
			}
			catch (RuntimeException e)
			{
				System.out.println("JOB image grid threw " + e);
			}
		});
	}
}
