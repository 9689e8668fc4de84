/*
 * Fills a column cell with the value the item source holds under a field name taken from the first
 * parameter; the row itself is not read, and the value is wrapped as returned, null included.
 */
package com.dalmedex.icebox.icecore.reporttable.data.getters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableItemSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class ReportFieldReportTableGetter implements ReportTableColumnValueGetter {
	private String fieldName;
	
	@Override
	public Collection<String> getColumnDependencies() {
		return null;
	}

	@Override
	public ReportTableValue getValue(ReportTableItemSource reportItemSource, ReportTableRow row) {
		Object obj = reportItemSource.getFieldData(fieldName);
		if(obj == null) {
			obj = null;
		}
		return new ReportTableValue(obj);
	}

	@Override
	public void loadParameters(Properties properties, List<String> parameters) {
		// A list with no elements throws here; extra parameters are ignored.
		fieldName = parameters.get(0);
	}
}
