/*
 * Drives SIFImporter as a person would and prints what its trees hold. Its main runs on a daemon
 * thread, and this thread waits for the importer window. For each of three file sets, it presses
 * Browse, picks the files in the chooser and confirms any message with OK. Then it expands every
 * tree in the window and prints one line per tree listing its rows.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.dataimport.SIFImporter;
import net.lanmerex.icelib.dataimport.TOCItem;
import net.lanmerex.icelib.dataimport.TreeItem;

/**
 * SIFImporter from its main with the user's own SIF files (src/test/resources/sif/own): two
 * files, then the three parts it reads (table of contents, products, options), through its
 * Browse button and file chooser.
 */
public class SifImporterJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		File desks = sif("desks.sif"), chairs = sif("chairs.sif"), broken = sif("broken.sif");
		DialogDriver.start("SIFImporter", () -> SIFImporter.main(new String[0]));
		Window importer = DialogDriver.waitForWindow("SIF Catalog Importer");
		System.out.println("JOB SIFImporter window=" + (importer != null));
		for (File[] files : new File[][] { { desks, chairs }, { desks, chairs, broken }, { broken, chairs, desks } })
		{
			// invokeLater is needed because the click opens a modal chooser that does not return
			// until closed, while chooseFiles on this thread must answer it.
			for (AbstractButton b : DialogDriver.findAll((Container) importer, AbstractButton.class))
				if ("Browse...".equals(b.getText()))
					SwingUtilities.invokeLater(b::doClick);
			System.out.println("JOB SIFImporter chose " + files.length + " " + DialogDriver.chooseFiles(files));
			Thread.sleep(2000);
			// The dialog is answered only when one is already showing, since answer would
			// otherwise poll for up to 30 seconds (60 × 500 ms) and then return null.
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof java.awt.Dialog && DialogDriver.find(w, javax.swing.JOptionPane.class) != null)
					System.out.println("JOB SIFImporter said " + DialogDriver.answer(null, "OK"));
			for (JTree tree : DialogDriver.findAll((Container) importer, JTree.class))
			{
				StringBuilder rows = new StringBuilder();
				SwingUtilities.invokeAndWait(() -> {
					// Each expansion adds rows, so getRowCount is read again on each pass and
					// nested rows are reached too.
					for (int r = 0; r < tree.getRowCount(); r++)
						tree.expandRow(r);
					for (int r = 0; r < tree.getRowCount(); r++)
					{
						Object node = tree.getPathForRow(r).getLastPathComponent();
						// Importer items print their id or product id; any other node, such as the
						// root, prints its string form.
						rows.append(node instanceof TreeItem ? ((TreeItem) node).getId() : node instanceof TOCItem ? ((TOCItem) node).getProdId() : node).append(';');
					}
				});
				System.out.println("JOB SIFImporter tree " + tree.getClass().getSimpleName() + " rows=" + rows);
			}
		}
	}

	private static File sif(String name) throws Exception
	{
		return new File(SifImporterJob.class.getResource("/sif/own/" + name).toURI());
	}
}
