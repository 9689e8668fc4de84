/*
 * Opens a sortable table of the solution's reports, one row per report with its id, name, status
 * and last compile time, plus a toolbar Refresh button. actionPerformed builds a
 * RunningReportsDataSource over the view's solution and hands it to a ReportTableLauncher,
 * together with a getter that builds the table configuration. createConfiguration defines the
 * columns, the initial sort by id and the refresh interaction. createColumnConfiguration builds
 * each column so that it reads the item field whose name matches the column name.
 */
package net.lanmerex.icelib.report.viewers.running;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAlignment;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAuthorConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableInteractionBaseConfig;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableInteractionConfiguration;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.PlainTextReportTableFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.ReportFieldReportTableGetter;
import com.dalmedex.icebox.icecore.reporttable.data.sorters.ReportTableColumnSorter;
import com.dalmedex.icebox.icecore.reporttable.ui.actions.ReportTableConfigurationGetter;
import com.dalmedex.icebox.icecore.reporttable.ui.actions.ReportTableLauncher;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.utilities.Path;

public class OpenRunningReportViewAction extends IceAction {

	/**
	 * Used both as the launcher's view id and as the configuration's id, so the two stay matched.
	 */
	private static final String ICE_RUNNING_REPORTS_VIEW_ID = "ICE_Running_Reports";
	
	public OpenRunningReportViewAction(String actionName) {
		super(actionName, null);
	}

	@Override
	public void actionPerformed(AppView view) {
		
		Solution s = view.getSolution();
		// A new data source is created each time the action runs, and it reads the solution's
		// reports whenever rows are requested.
		RunningReportsDataSource source = new RunningReportsDataSource(s);
		
		new ReportTableLauncher(
				ICE_RUNNING_REPORTS_VIEW_ID, 
				(ReportTableConfigurationGetter) this::createConfiguration, 
				view.getMainFrame(), 
				s,
				source)
			.launch();
	}
	
	private ReportTableAuthorConfiguration createConfiguration() {
		ReportTableAuthorConfiguration config = new ReportTableAuthorConfiguration(ICE_RUNNING_REPORTS_VIEW_ID);
		config.setTitle(getBoxText());
		
		config.setRowHeight(50);
		config.setAllowUserSort(true);
		
		// add columns
		
		config.addColumnConfiguration(
				createColumnConfiguration(RunningReportItem.REPORT_ID_FIELD_NAME, "Id", 50, ReportTableAlignment.RIGHT_ALIGN));
		
		// Like the Id column above, each column name is one of RunningReportItem's field name
		// constants, because the column's getter looks up item data by that name. Widths are 50,
		// 200, 200 and 150 for Id, Name, Status and Last Compile Time.
		config.addColumnConfiguration(
				createColumnConfiguration(RunningReportItem.REPORT_NAME_FIELD_NAME, "Name", 200, ReportTableAlignment.LEFT_ALIGN));
		
		config.addColumnConfiguration(
				createColumnConfiguration(RunningReportItem.REPORT_STATUS_FIELD_NAME, "Status", 200, ReportTableAlignment.LEFT_ALIGN));
		
		config.addColumnConfiguration(
				createColumnConfiguration(RunningReportItem.REPORT_LAST_COMPILE_TIME_FIELD_NAME, "Last Compile Time", 150, ReportTableAlignment.RIGHT_ALIGN));
		
		// sort
		
		ReportTableColumnSorter columnSorter = new ReportTableColumnSorter("idSorter");
		// The sort key "Id:ascending" names the Id column, so rows start ordered by report id from
		// low to high. Users can still re-sort because user sorting is allowed.
		Map<String, String> sorterParams = new HashMap<>();
		sorterParams.put("columnSortData", "Id:ascending");
		columnSorter.loadParameters(sorterParams);
		config.setSorter(columnSorter);
		
		// configure interactions
		
		ReportTableInteractionBaseConfig refreshConfig = new ReportTableInteractionBaseConfig(
				RunningReportsDataSource.REFRESH_INTERACTION_NAME,
				"Refresh",
				Path.ICE_2D_ICONS + "refresh_large.png",
				null);
		
		// Uses REFRESH_INTERACTION_NAME, the same name for which
		// RunningReportsDataSource.getInteraction returns its refresh interaction.
		ReportTableInteractionConfiguration refreshInteractionConfig = new ReportTableInteractionConfiguration(refreshConfig, RunningReportsDataSource.REFRESH_INTERACTION_NAME);
		
		// add interactions to report

		config.getInteractionsSection().setInteractionConfigurations(Arrays.asList(refreshInteractionConfig));
		// The toolbar id must match the interaction name configured above.
		config.getInteractionsSection().addToolBarInteractionId(RunningReportsDataSource.REFRESH_INTERACTION_NAME);
		
		return config;
	}
	
	private ReportTableColumnConfiguration createColumnConfiguration(String colName, String colTitle, int colWidth, ReportTableAlignment alignment) {
		ReportTableColumnLayout layout = new ReportTableColumnLayout(colName, colTitle);
		layout.setVisible(true);
		layout.setWidth(colWidth);
		layout.setAlignment(alignment);
		
		ReportFieldReportTableGetter getter = new ReportFieldReportTableGetter();
		// The getter's only field is the column name, which must be one
		// RunningReportItem.getFieldData recognizes, since that method returns null for any other
		// name.
		getter.loadParameters(null, Arrays.asList(colName));
		
		// Each column gets its own getter and a plain text formatter with an empty parameter list.
		return new ReportTableColumnConfiguration(layout, getter, new PlainTextReportTableFormatter(Collections.emptyList()));
	}
}
