/*
 * A box action that opens a report table from a sheet properties file. The action text doubles as
 * the view id. Each time the action runs it hands the id, the file, the main frame and the
 * solution to a new ReportTableLauncher.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.actions;

import com.dalmedex.icebox.icecore.vfs.LegacyVirtualFile;
import com.dalmedex.vfs.file.VirtualFile;

import java.io.File;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecomponents.box.IceBoxAction;

public class OpenReportTableAction extends IceBoxAction {
	
	private final VirtualFile sheetPropertiesFile;
	private String viewID;
	
	public OpenReportTableAction(String text, VirtualFile file) {
		// No icon is passed to the base action.
		super(text, null);
		this.viewID = text;
		this.sheetPropertiesFile = file;
	}
	
	public OpenReportTableAction(String text, File file) {
		super(text, null);
		// A plain File is wrapped in LegacyVirtualFile so both constructors store the same
		// VirtualFile type.
		this.sheetPropertiesFile = new LegacyVirtualFile(file);
		this.viewID = text;
	}

	@Override
	public void boxActionPerformed(IceBoxMainPanel mainPanel) {
		// A new launcher is made on every run, so each run reloads the configuration and the data
		// source.
		new ReportTableLauncher(viewID, sheetPropertiesFile, mainPanel.getMainFrame(), mainPanel.getSolution()).launch();
	}
}
