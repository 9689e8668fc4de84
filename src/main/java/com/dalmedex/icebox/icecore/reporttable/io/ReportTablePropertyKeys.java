/*
 * Short key names with no "sheet." prefix, for column sort data and for comparison options: the
 * column, trimming, a value, tolerance, case handling, and greater-than, less-than and equal-to.
 */
package com.dalmedex.icebox.icecore.reporttable.io;

public class ReportTablePropertyKeys {

	/* Property constants */
	public static final String COLUMN_SORT_DATA_KEY = "columnSortData";
	public static final String COLUMN_KEY = "column";
	public static final String TRIM_KEY = "trim";
	public static final String VALUE_KEY = "value";
	public static final String TOLERANCE_KEY = "tolerance";
	public static final String IGNORE_CASE_KEY = "ignoreCase";
	public static final String GREATER_THAN_KEY = "greaterThan";
	public static final String LESS_THAN_KEY = "lessThan";
	public static final String EQUAL_TO_KEY = "equalTo";
	
}
