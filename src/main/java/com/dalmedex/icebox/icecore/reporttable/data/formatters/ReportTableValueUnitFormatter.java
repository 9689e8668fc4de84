package com.dalmedex.icebox.icecore.reporttable.data.formatters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

/**
 * Units stay null unless a constructor sets them. Subclasses then add neither a prefix nor a
 * suffix.
 */
public abstract class ReportTableValueUnitFormatter extends ReportTableBaseValueFormatter {

	/**
	 * These are a description of the units that are used in the formatted
	 * value....
	 */
	private String units;

	public String getUnits() {
		return units;
	}

	protected void setUnits(String units) {
		this.units = units;
	}

	@Override
	public abstract ReportTableValue format(ReportTableValue valueToFormat); 
	
}
