/*
 * Formats a Double cell value with two decimals and appends an optional unit suffix, returning the
 * result as text. The value is not multiplied by 100, so 12.5 with unit "%" shows as "12.50%".
 */
package com.dalmedex.icebox.icecore.reporttable.data.formatters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableTextValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.text.DecimalFormat;
import java.util.List;

public class PercentReportTableFormatter extends
		ReportTableValueUnitFormatter {

	public PercentReportTableFormatter(List<String> unitFormats) {
		if (unitFormats != null && unitFormats.size() > 0) {
			this.setUnits(unitFormats.get(0));
		}
	}

	public String internalFormat(ReportTableValue valueToFormat) {
		// for now, for all cases, this is a double...
		double currency = (Double)(valueToFormat.getValue());

		// "#0.00" means no grouping separators, at least one integer digit and exactly two
		// decimals: 0.5 gives "0.50".
		DecimalFormat numberFormat = new DecimalFormat("#0.00");

		return numberFormat.format(currency);
	}

	public ReportTableValue format(ReportTableValue valueToFormat) {
		String formattedValue = internalFormat(valueToFormat);
		if (getUnits() != null) {
			formattedValue = formattedValue + getUnits();
		}
		// as this is a string, we can return this as teh actual string...
		return new ReportTableTextValue(formattedValue);
	}

	public ReportTableFormatType getFormatType() {
		return ReportTableFormatType.TEXT;
	}}
