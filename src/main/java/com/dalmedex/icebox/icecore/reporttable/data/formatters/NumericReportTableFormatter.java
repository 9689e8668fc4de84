/*
 * Turns a cell value into a rounded number plus display text. The constructor reads the units, the
 * number of decimal places and an optional rounding mode from the settings list, and format()
 * applies them to each value. The result carries both the text and the rounded double.
 */
package com.dalmedex.icebox.icecore.reporttable.data.formatters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableNumericValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Takes a double value and converts it to a string representation. The
 * arguments are the unit type, the number of decimal places and optionally
 * the rounding mode.
 *
 * 
 */
public class NumericReportTableFormatter extends ReportTableValueUnitFormatter {

	private int decimalPlaces = 2;
	private RoundingMode rounding = RoundingMode.HALF_UP;
	/**
	 * Needs at least two arguments: index 0 is the unit text and index 1 is the decimal places.
	 * Fewer than two makes List.get throw, and a non-integer at index 1 makes parseInt throw.
	 * Index 2 is optional.
	 */
	public NumericReportTableFormatter(List<String> formatterArguments) {
		this.setUnits(formatterArguments.get(0));
		decimalPlaces = Integer.parseInt(formatterArguments.get(1));
		if (formatterArguments.size() > 2) {
			rounding = getRounding(formatterArguments.get(2));
		}
	}

	/**
	 * Matches without regard to case; "HalfEven" gives HALF_EVEN. Any text not listed, including
	 * "halfup" or a misspelling, falls back to HALF_UP.
	 */
	protected RoundingMode getRounding(String roundDesc) {
		if ("ceiling".equals(roundDesc.toLowerCase())) {
			return RoundingMode.CEILING;
		}
		if ("down".equals(roundDesc.toLowerCase())) {
			return RoundingMode.DOWN;
		}
		if ("floor".equals(roundDesc.toLowerCase())) {
			return RoundingMode.FLOOR;
		}
		if ("halfdown".equals(roundDesc.toLowerCase())) {
			return RoundingMode.HALF_DOWN;
		}
		if ("halfeven".equals(roundDesc.toLowerCase())) {
			return RoundingMode.HALF_EVEN;
		}
		if ("up".equals(roundDesc.toLowerCase())) {
			return RoundingMode.UP;
		}
		return RoundingMode.HALF_UP;
	}

	public ReportTableValue format(ReportTableValue valueToFormat) {
		Double theValue = parseValue(valueToFormat.getValue());
		// new BigDecimal(double) keeps the exact binary value, so 2.675 (stored as 2.67499...)
		// becomes 2.67 with HALF_UP at 2 places, not 2.68.
		BigDecimal bd = new BigDecimal(theValue).setScale(decimalPlaces,
				rounding);
		// toPlainString never uses exponent notation, so 1E+3 at scale 0 prints as "1000".
		String formattedValue = bd.toPlainString();
		if (getUnits() != null) {
			formattedValue = formattedValue + getUnits();
		}

		return new ReportTableNumericValue(formattedValue, bd.doubleValue());
	}

	public ReportTableFormatType getFormatType() {
		return ReportTableFormatType.NUMERIC;
	}

	/**
	 * Numbers convert directly; any other object is parsed from its toString(), and text that is
	 * not numeric throws NumberFormatException.
	 */
	private Double parseValue(Object objectToFormat) {
		Double doubleValue = null;
		// if already a number do not bother with parsing the string form.
		if (objectToFormat instanceof Number) {
			doubleValue = ((Number) objectToFormat).doubleValue();
		} else {
			String value = objectToFormat.toString();
			doubleValue = Double.parseDouble(value);
		}
		return doubleValue;
	}
}
