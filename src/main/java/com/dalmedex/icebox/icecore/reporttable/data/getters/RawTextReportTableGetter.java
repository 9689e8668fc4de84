/*
 * Supplies a fixed piece of text, given as the first parameter, both as a per-row column cell and
 * as a summary cell; it reads no other cells, so its dependencies are null.
 */
package com.dalmedex.icebox.icecore.reporttable.data.getters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableItemSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableSummary;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

import net.lanmerex.icelib.report.ReportSettings;

public class RawTextReportTableGetter implements ReportTableSummaryValueGetter, ReportTableColumnValueGetter {
	private String rawText = "";

	@Override
	public Collection<String> getColumnDependencies() {
		return null;
	}

	/**
	 * Ignores the item source and the row, so every row gets the same text.
	 */
	@Override
	public ReportTableValue getValue(ReportTableItemSource reportItemSource, ReportTableRow row) {
		return new ReportTableValue(rawText);
	}

	@Override
	public ReportTableValue getValue(ReportSettings reportSettings, List<ReportTableRow> previewRowList, ReportTableSummary reportTableSummary) {
		return new ReportTableValue(rawText);
	}

	@Override
	public void loadParameters(Properties properties, List<String> parameters) {
		rawText = parameters.get(0);
	}
}
