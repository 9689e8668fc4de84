/*
 * Opens a report table window identified by a view id. Every constructor chains to the one that
 * takes a ReportTableConfigurationGetter; the file-based constructors supply a getter that loads
 * the XML with ReportTableConfigurationLoader. launch first closes any view registered under the
 * same id, then fetches the configuration. If no data source was given, it resolves one from the
 * configuration's REPORT settings. It wraps that source in a raw provider and then a formatted
 * provider and loads the table data on the calling thread. Finally it builds the frame, dialogs
 * and controller through UIUtils.executeInEDT.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.actions;

import com.dalmedex.icebox.icecore.io.FileChooserView;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAuthorConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableDataSourceConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableDataSourceType;
import com.dalmedex.icebox.icecore.reporttable.data.providers.BaseReportTableDataProvider;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableDataProvider;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableFormattedDataProvider;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableSource;
import com.dalmedex.icebox.icecore.reporttable.io.ReportTableConfigurationLoader;
import com.dalmedex.icebox.icecore.reporttable.ui.controllers.ReportTableController;
import com.dalmedex.icebox.icecore.reporttable.ui.views.main.ReportTableMainFrame;
import com.dalmedex.icebox.icecore.reporttable.ui.views.main.ReportTableView;
import com.dalmedex.icebox.icecore.reporttable.ui.views.multiselect.MultiSelectValueTableDialog;
import com.dalmedex.icebox.icecore.reporttable.ui.views.sort.ReportTableSortDialog;
import com.dalmedex.icebox.icecore.ui.utils.UIUtils;
import com.dalmedex.icebox.icecore.vfs.LegacyVirtualFile;
import com.dalmedex.vfs.file.VirtualFile;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.Report;

import org.apache.log4j.Logger;

public class ReportTableLauncher {
	private static Logger logger = Logger.getLogger(ReportTableLauncher.class);
	private final String viewId;
	private final JFrame parentFrame;
	private final Solution solution;
	private final ReportTableConfigurationGetter configurationGetter;
	/**
	 * Not final because launch fills it in when it is null and keeps it. A second launch on the
	 * same instance reuses that source even if the configuration's data source has since changed.
	 */
	private ReportTableSource dataSource;
	
	public ReportTableLauncher(String viewId, File xmlFile, JFrame parentFrame, Solution solution) {
		this(viewId, xmlFile, parentFrame, solution, null);
	}
	
	public ReportTableLauncher(String viewId, File xmlFile, JFrame parentFrame, Solution solution,
			ReportTableSource dataSource){
		this(viewId, new LegacyVirtualFile(xmlFile), parentFrame, solution, dataSource);
	}
	
	public ReportTableLauncher(String viewId, VirtualFile xmlFile, JFrame parentFrame, Solution solution){
		this(viewId, xmlFile, parentFrame, solution, null);
	}
	
	public ReportTableLauncher(String viewId, VirtualFile xmlFile, JFrame parentFrame,
			Solution solution, ReportTableSource dataSource) {
		// The lambda defers reading the file until launch, so a missing or bad file shows up there
		// as an IOException or IllegalStateException and goes to handleLoadError instead of
		// failing in the constructor.
		this(viewId, () -> loadConfiguration(xmlFile), parentFrame,
				solution, dataSource);
	}
	
	public ReportTableLauncher(String viewId, ReportTableConfigurationGetter configurationGetter, JFrame parentFrame,
			Solution solution, ReportTableSource dataSource) {
		this.viewId = viewId;
		this.configurationGetter = configurationGetter;
		this.parentFrame = parentFrame;
		this.solution = solution;
		this.dataSource = dataSource;
	}
	
	public void launch() {
		//Close any view already open with this id
		ReportTableView view = IceBoxApp.getReportTableManager().getRegisteredReportTableView(viewId);
		if(view != null) {
			view.dispose();
		}

		//Load the sheet configuration
		try {
			ReportTableAuthorConfiguration configuration = configurationGetter.getConfiguration();
			
			//If a data source does not exist then load one
			if(dataSource == null){
				// getDataSource throws IllegalArgumentException for any type other than REPORT,
				// and neither catch below handles it, so that error reaches the caller of launch.
				// It also returns null when the solution has no report with that id.
				dataSource = getDataSource(configuration.getDataSourceConfiguration(), solution);
			}
			BaseReportTableDataProvider rawDataProvider = new BaseReportTableDataProvider(configuration, dataSource);
			ReportTableDataProvider dataProvider = new ReportTableFormattedDataProvider(rawDataProvider, configuration);
			// Data is loaded on the raw provider after it is wrapped and before the window opens,
			// so the controller receives a provider whose data is already loaded.
			rawDataProvider.loadTableData();
			openReportTable(configuration, dataProvider);
		} catch (IllegalStateException e) {
			handleLoadError(e);
		} catch (IOException e) {
			handleLoadError(e);
		}
	}
	
	private void openReportTable(ReportTableAuthorConfiguration configuration,
			ReportTableDataProvider dataProvider) {
		// All Swing objects are created inside the runnable handed to executeInEDT, which keeps
		// the frame, dialogs and controller construction for the Swing event thread.
		UIUtils.executeInEDT(new Runnable() {
			@Override
			public void run() {
				ReportTableMainFrame frame = new ReportTableMainFrame(
						parentFrame, configuration.getTitle(),
						configuration.getExportDefinitions(),
						configuration.getInteractionsSection(), viewId);
				// The file chooser, sort dialog and multi-select dialog all take the new frame as
				// their owner.
				FileChooserView fileChooserView = new FileChooserView(frame);
				ReportTableSortDialog sortDialog = new ReportTableSortDialog(frame);
				MultiSelectValueTableDialog multiSelectDialog = new MultiSelectValueTableDialog(frame);
				ReportTableController controller = new ReportTableController(
						frame, fileChooserView, sortDialog,
						multiSelectDialog, dataProvider, configuration);
				controller.show();
			}
		});
	}
	
	/**
	 * Logs the exception and shows one generic message with no details, parented to the launcher's
	 * frame. It runs on whatever thread called launch.
	 */
	private void handleLoadError(Exception e) {
		logger.error(e);
		JOptionPane.showMessageDialog(parentFrame, "Cannot launch ICE Sheet. There were errors initializing the sheet.");
	}
	
	/**
	 * Public and static so a caller can resolve a data source without building a launcher. It uses
	 * the solution's existing report if there is one, and otherwise builds an uncompiled report
	 * from the same id. Whichever it finds is unsuspended and compiled before being returned.
	 */
	public static ReportTableSource getDataSource(ReportTableDataSourceConfiguration dataSourceConfig,
			Solution solution){
		if(dataSourceConfig.getDataSourceType() != ReportTableDataSourceType.REPORT){
			throw new IllegalArgumentException("The top level reports must use the REPORT data source type");
		}
		Report report = solution.getReport(dataSourceConfig.getReportId());
        if(report == null){
            report = solution.buildUnCompiledReport(dataSourceConfig.getReportId());
        }
		// If neither lookup finds a report, null is returned without any compile step.
		if(report != null){
			report.setSuspended(false);
			report.compile();
		}
		return report;
	}

	private static ReportTableAuthorConfiguration loadConfiguration(VirtualFile xmlFile) throws IllegalStateException, IOException {
		// A new loader is created for every load.
		return new ReportTableConfigurationLoader().loadAuthorConfiguration(xmlFile);
	}
}
