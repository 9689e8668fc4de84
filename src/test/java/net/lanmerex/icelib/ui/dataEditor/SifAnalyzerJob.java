package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.ui.dataEditor.sifimport.SIFAnalyzer;

/**
 * SIFAnalyzer from its main with the user's own configuration (sif/own/desks-analysis.cfg,
 * catalog OWN_DESKS) through its file chooser, once for each catalog root given: it opens its
 * report window, loads the world, reads the catalog's parts through SIFBroker and compiles its
 * report, whose tree rows are printed with whether its progress pane still shows.
 */
public class SifAnalyzerJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		File config = new File(SifAnalyzerJob.class.getResource("/sif/own/desks-analysis.cfg").toURI());
		for (String root : args)
		{
			IceBoxApp.CATALOG_ROOT = root;
			Thread analyzer = DialogDriver.start("SIFAnalyzer", () -> SIFAnalyzer.main(new String[0]));
			System.out.println("JOB SIFAnalyzer chose " + DialogDriver.chooseFiles(config));
			analyzer.join(60000);
			JFrame report = (JFrame) DialogDriver.waitForWindow("SIF Analysis Report");
			JTree tree = DialogDriver.find((Container) report, JTree.class);
			StringBuilder rows = new StringBuilder();
			SwingUtilities.invokeAndWait(() -> {
				for (int r = 0; r < tree.getRowCount(); r++)
					tree.expandRow(r);
				for (int r = 0; r < tree.getRowCount(); r++)
					rows.append(tree.getPathForRow(r).getLastPathComponent()).append(';');
				rows.append(" progress=").append(report.getGlassPane().isVisible());
				report.dispose();
			});
			System.out.println("JOB SIFAnalyzer " + root + " report rows=" + rows);
		}
	}
}
