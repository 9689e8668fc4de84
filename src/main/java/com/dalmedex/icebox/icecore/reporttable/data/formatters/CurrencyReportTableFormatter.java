package com.dalmedex.icebox.icecore.reporttable.data.formatters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableTextValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Valid values for this vary, but:
 * 
 * <ul>
 * <li>abbreviation - Abbreviation of the currency; e.g. USD for US Dollar, EUR or Euros.</li>
 * </ul>
 * 
 */
public class CurrencyReportTableFormatter extends ReportTableValueUnitFormatter {

	/**
	 * Constructor handling creation of the formatter
	 * 
	 * @param settings
	 */
	public CurrencyReportTableFormatter(List<String> settings) {
		// A null or empty list leaves the units null, so format adds no prefix. Entries after the
		// first are ignored.
		if (settings != null && settings.size() > 0) {
			// the first setting is the currency placed in front of the value
			this.setUnits(settings.get(0));
		}
	}

	/**
	 * Handle formatting of the object... Currency formatting is NOT currently
	 * locale aware. This should be updated to NOT assume that the code provided
	 * is going to mean that the user wants to display $ or , next to the
	 * value...
	 * 
	 * @param valueToFormat
	 */
	public String internalFormat(ReportTableValue valueToFormat) {
		// The value must be a Double. DecimalFormat rounds HALF_EVEN by default, so 0.125 gives
		// "0.12".
		Object valueObject = valueToFormat.getValue();

		// for now, for all cases, this is a double...
		double currency = ((Double) valueObject).doubleValue();

		// YIKES - FIXME - this needs to be locale sensitive! not all countries
		// format numbers this way...
		DecimalFormat numberFormat = new DecimalFormat("#,###,###,##0.00");

		// TODO: This needs to be updated to allow for other currencies besides
		// $

		return numberFormat.format(currency);
	}

	public ReportTableValue format(ReportTableValue valueToFormat) {
		String formattedValue = internalFormat(valueToFormat);
		if (getUnits() != null) {
			// Units go in front with no space: "USD" and 1234567.891 give "USD1,234,567.89".
			formattedValue = getUnits() + formattedValue;
		}
		// as this is a string, we can return this as teh actual string...
		return new ReportTableTextValue(formattedValue);
	}

	public ReportTableFormatType getFormatType() {
		return ReportTableFormatType.TEXT;
	}

}
