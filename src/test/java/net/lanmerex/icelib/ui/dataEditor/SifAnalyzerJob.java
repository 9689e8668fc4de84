package net.lanmerex.icelib.ui.dataEditor;

import java.io.File;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.ui.dataEditor.sifimport.SIFAnalyzer;

/**
 * SIFAnalyzer from its main with the user's own configuration (sif/own/desks-analysis.cfg,
 * catalog OWN_DESKS) through its file chooser: it opens its report window, loads the world and
 * asks SIFBroker for the catalog's sdb and idx files under the catalog root.
 */
public class SifAnalyzerJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		IceBoxApp.CATALOG_ROOT = args[args.length - 1];
		File config = new File(SifAnalyzerJob.class.getResource("/sif/own/desks-analysis.cfg").toURI());
		Thread analyzer = DialogDriver.start("SIFAnalyzer", () -> SIFAnalyzer.main(new String[0]));
		System.out.println("JOB SIFAnalyzer chose " + DialogDriver.chooseFiles(config));
		analyzer.join(60000);
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w.isShowing() && w instanceof java.awt.Frame && !(w instanceof javax.swing.JFrame && ((javax.swing.JFrame) w).getTitle().startsWith("ICE")))
				System.out.println("JOB SIFAnalyzer window '" + ((java.awt.Frame) w).getTitle() + "'");
	}
}
