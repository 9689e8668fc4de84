/*
 * Contract for getters that produce one cell for each row, from the row's item source and the row
 * built so far; loadParameters configures the getter from report properties and a parameter list
 * before any value is requested.
 */
package com.dalmedex.icebox.icecore.reporttable.data.getters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableItemSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.List;
import java.util.Properties;

public interface ReportTableColumnValueGetter extends ReportTableValueGetter{
	public ReportTableValue getValue(ReportTableItemSource reportItemSource, ReportTableRow previewRow);
	public void loadParameters(Properties properties, List<String> parameters);
}
