/*
 * Runs a job behind the licence check that opens the import dialog with a null owner, prints the
 * text of each button in its content pane, then clicks OK and prints whether the dialog still
 * shows. The test is skipped when no DISPLAY variable is set, and it checks the output captured by
 * BehindTheCheck.run.
 */
package net.lanmerex.icelib.ui.dataEditor.dialogs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.ui.dataEditor.DialogDriver;

/** Behind the licence check the import dialog opens without an importable, as its main opens it. */
public class ImportAttributesDialogTest
{
	@Test(timeout = 240000)
	public void theDialogOpensWithOnlyAnOwner() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(Job.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		// Both printed lines are matched as one string, so the button order found by findAll and
		// the hidden dialog after OK are checked together.
		assertTrue(out, out.contains("JOB import dialog From Another Option;From CSV File;OK;Cancel;\nJOB import dialog showing after OK=false\n"));
		assertTrue(out, !out.contains(" threw "));
	}

	/** Opens the dialog with a null owner, lists its buttons and clicks OK on the first option. */
	public static class Job
	{
		public static void run(IceBoxMainPanel panel, String[] args) throws Exception
		{
			DialogDriver.start("ImportAttributesDialog", () -> new ImportAttributesDialog((Frame) null));
			Window dialog = DialogDriver.waitForWindow("Import");
			StringBuilder buttons = new StringBuilder();
			for (AbstractButton b : DialogDriver.findAll(((JDialog) dialog).getContentPane(), AbstractButton.class))
				buttons.append(b.getText()).append(';');
			System.out.println("JOB import dialog " + buttons);
			// The click is sent on the event dispatch thread as a MOUSE_CLICKED event at (5,5)
			// with a click count of 1, dispatched straight to the OK button.
			SwingUtilities.invokeAndWait(() -> {
				for (AbstractButton b : DialogDriver.findAll(((JDialog) dialog).getContentPane(), AbstractButton.class))
					if ("OK".equals(b.getText()))
						b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
			});
			// The half-second pause gives the dialog time to close before isShowing is read.
			Thread.sleep(500);
			System.out.println("JOB import dialog showing after OK=" + dialog.isShowing());
		}
	}
}
