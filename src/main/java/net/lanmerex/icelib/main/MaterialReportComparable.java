/*
 * Marks material items that can be compared in reports, with Material_ID as the single required
 * attribute.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.icelib.report.compare.ReportComparable;

public interface MaterialReportComparable extends ReportComparable
{
	public static String[] requiredAttributes = new String[]
	{
		"Material_ID"
	};	
}
