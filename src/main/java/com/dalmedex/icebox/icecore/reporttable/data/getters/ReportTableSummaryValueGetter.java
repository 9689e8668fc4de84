/*
 * Contract for getters that produce one summary cell from the report settings, the preview rows
 * and the summary filled so far; loadParameters configures the getter from properties and a
 * parameter list before any value is requested.
 */
package com.dalmedex.icebox.icecore.reporttable.data.getters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableSummary;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.List;
import java.util.Properties;

import net.lanmerex.icelib.report.ReportSettings;

public interface ReportTableSummaryValueGetter extends ReportTableValueGetter{
	public ReportTableValue getValue(ReportSettings reportSettings, List<ReportTableRow> previewRowList, ReportTableSummary reportTableSummary);
	public void loadParameters(Properties properties, List<String> parameters);
}
