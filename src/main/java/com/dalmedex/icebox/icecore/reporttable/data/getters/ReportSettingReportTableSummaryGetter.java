/*
 * Fills a summary cell with a named report setting, the name being the first parameter given to
 * loadParameters; the preview rows and the summary are not read.
 */
package com.dalmedex.icebox.icecore.reporttable.data.getters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableSummary;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

import net.lanmerex.icelib.report.ReportSettings;

public class ReportSettingReportTableSummaryGetter implements ReportTableSummaryValueGetter {
	private String settingName = "";
	
	@Override
	public Collection<String> getColumnDependencies() {
		return null;
	}
	
	@Override
	public ReportTableValue getValue(ReportSettings reportSettings, List<ReportTableRow> previewRowList, ReportTableSummary reportTableSummary) {
		Object obj = null;
		// With no settings object the cell wraps null rather than throwing.
		if (reportSettings != null) {
			obj = reportSettings.getSetting(settingName);
		}
		return new ReportTableValue(obj);
	}

	@Override
	public void loadParameters(Properties properties, List<String> parameters) {
		settingName = parameters.get(0);
	}
}
