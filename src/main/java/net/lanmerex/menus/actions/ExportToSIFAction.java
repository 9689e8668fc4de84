/*
 * Menu action that exports a report of the configured type from the view's solution to a SIF file.
 * It uses the solution's existing report or else builds an uncompiled one. Only a GeneralQuote
 * goes on, and in this order: it must accept the export hook, it is compiled for SIF, a file is
 * chosen, and the export is written.
 */
package net.lanmerex.menus.actions;

import java.io.File;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.filehandling.FileFilters.SIFFileFilter;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.utilities.IceFileUtilities;

import org.apache.log4j.Logger;

public class ExportToSIFAction extends IceAction {
	private static Logger logger = Logger.getLogger(ExportToSIFAction.class);
	/**
	 * Report type key, used both for the lookup and for building the fallback report.
	 */
	private int reportType;

	public ExportToSIFAction(int reportType, String actionName) {
		super(actionName, null);
		this.reportType = reportType;
	}

	@Override
	public void actionPerformed(AppView appView) {
		logger.info("Executing action: " + getActionInfo());
		boolean handled = false;
		Report report = appView.getSolution().getReport(reportType);
		if (report == null) {
			report = appView.getSolution().buildUnCompiledReport(reportType);
		}

		if (report instanceof GeneralQuote) {

			GeneralQuote generic = (GeneralQuote) report;

			handled = generic.handleExportToSIFAction(null);
			
			// A false result from the hook ends the action before compiling or asking for a file.
			if (!handled) {
				return;
			}
			
			generic.compileForSIFExport();

			File saveFile = doSaveToSif(appView);
			if (saveFile != null) {
				generic.exportToSIF(saveFile);
			}

		}
	}

	public File doSaveToSif(AppView appView) {
		File file = IceFileUtilities.saveFile(new SIFFileFilter(),
				appView.getMainFrame());
		// Adds the extension when missing, so "quote" becomes "quote.sif"; a null result is
		// returned unchanged and no export happens.
		if ((file != null) && (!file.getAbsolutePath().endsWith(".sif"))) {
			file = new File(file.getAbsolutePath() + ".sif");
		}
		return file;
	}
}
