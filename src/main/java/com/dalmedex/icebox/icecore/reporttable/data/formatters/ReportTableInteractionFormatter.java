/*
 * Wraps a cell value's string form in an interaction value, so the cell is shown as an
 * interaction. Constructor arguments are ignored.
 */
package com.dalmedex.icebox.icecore.reporttable.data.formatters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableInteractionValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.List;

public class ReportTableInteractionFormatter extends ReportTableBaseValueFormatter {

	public ReportTableInteractionFormatter(List<String> formatterArguments) {
	}

	public ReportTableValue format(ReportTableValue valueToFormat) {
		String value = null;

		Object objectToFormat = valueToFormat.getValue();
		// A null value is passed on as a null string rather than the text "null".
		if (objectToFormat != null) {
			value = objectToFormat.toString();
		}

		ReportTableValue reportValue = new ReportTableInteractionValue(value);
		return reportValue;
	}

	public ReportTableFormatType getFormatType() {
		return ReportTableFormatType.INTERACTION;
	}
}
