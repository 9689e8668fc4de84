/*
 * Runs the SIF tools on the user's own SIF files, each main on its own daemon thread while this
 * thread answers the dialogs. SIFVerification gets two files and its tree table rows are printed
 * after expanding. SIFFilterer then runs once per file set, with "From File" chosen in its first
 * dialog.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Window;
import java.io.File;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.ui.dataEditor.treetables.verification.SIFVerification.SIFVerification;
import net.lanmerex.icelib.ui.dataEditor.utility.SIFFilterer;

/**
 * The SIF tools with the user's own SIF files (src/test/resources/sif/own): SIFVerification
 * and SIFFilterer through their mains and their own dialogs, answered as a person would.
 */
public class SifToolsJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		File desks = sif("desks.sif"), chairs = sif("chairs.sif"), broken = sif("broken.sif");

		DialogDriver.start("SIFVerification", () -> SIFVerification.main(new String[0]));
		System.out.println("JOB SIFVerification chose " + DialogDriver.chooseFiles(desks, chairs));
		Window verification = DialogDriver.waitForWindow("SIF Verification");
		JTable table = DialogDriver.find((java.awt.Container) verification, JTable.class);
		// Expanding adds rows, so the row count is read again on each pass and reaches nested
		// rows.
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < table.getRowCount(); row++)
			{
				((org.jdesktop.swingx.JXTreeTable) table).expandRow(row);
			}
		});
		StringBuilder rows = new StringBuilder();
		for (int row = 0; row < table.getRowCount(); row++)
		{
			rows.append(table.getValueAt(row, 0)).append(';');
		}
		System.out.println("JOB SIFVerification window '" + ((java.awt.Frame) verification).getTitle() + "' rows=" + rows);

		for (File[] files : new File[][] { { desks, chairs, broken }, { broken, desks, chairs }, { desks, chairs } })
		{
			System.out.println("JOB SIFFilterer files=" + files.length + " first=" + files[0].getName());
			DialogDriver.start("SIFFilterer", () -> SIFFilterer.main(new String[0]));
			// Selects "From File" in the dialog's combo, or types it if there is only a text
			// field, then presses OK before the chooser opens.
			System.out.println("JOB SIFFilterer asked " + DialogDriver.answer("From File", "OK"));
			DialogDriver.chooseFiles(files);
			// A set of three files gets no message answered; any other count waits for a message
			// and presses OK.
			if (files.length != 3)
			{
				System.out.println("JOB SIFFilterer said " + DialogDriver.answer(null, "OK"));
			}
			Thread.sleep(2000);
		}
	}

	private static File sif(String name) throws Exception
	{
		return new File(SifToolsJob.class.getResource("/sif/own/" + name).toURI());
	}
}
