package com.dalmedex.icebox.icecore.reporttable.data.formatters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

/**
 * This is a formatter for a report table value. It takes the object held by
 * a value and makes it into the format.
 * 
 * Note: the format type is the type that the data will take on output. A
 * formatter that takes data and formats it for display as an image is a
 * ReportTableFormatType.IMAGE etc.
 * 
 * 
 */
public interface ReportTableValueFormatter {

	/**
	 * This will format a ReportTableValue and return the new one.
	 * 
	 * @param valueToFormat
	 */
	public ReportTableValue format(ReportTableValue valueToFormat);

	/**
	 * This will determine what format this value is going to need to be.
	 */
	public ReportTableFormatType getFormatType();

}
