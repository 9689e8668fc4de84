/*
 * Shows any cell value as text through its toString(). A null value yields a text value holding
 * null. Constructor arguments are accepted but ignored.
 */
package com.dalmedex.icebox.icecore.reporttable.data.formatters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableTextValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.List;

public class PlainTextReportTableFormatter extends ReportTableBaseValueFormatter {

	public PlainTextReportTableFormatter(List<String> formatterArguments) {
	}

	public ReportTableValue format(ReportTableValue valueToFormat) {
		String formattedValue = null;
		if (valueToFormat.getValue() != null) {
			formattedValue = valueToFormat.getValue().toString();
		}
		
		return new ReportTableTextValue(formattedValue);
	}
	
	public ReportTableFormatType getFormatType() {
		return ReportTableFormatType.TEXT;
	}

}
