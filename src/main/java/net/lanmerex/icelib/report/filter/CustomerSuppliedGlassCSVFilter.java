package net.lanmerex.icelib.report.filter;

import java.util.Map;

/**
 * This is a filter for automatically filtering all of the items into customer supplied items and ice supplied items.
 * 
 */
public class CustomerSuppliedGlassCSVFilter extends CSVFilter{
	
	/**
	 * Matching is exact and case-sensitive; any heading not listed here stays visible.
	 */
	@Override
	public boolean isColumnVisible(String column) {
		/*
		 * This is for ignoring certain columns for the CSV file.
		 */
		if ("Old_MA_Tag".equals(column)) return false;
		if ("Drawing_Number".equals(column)) return false;
		if ("Height (mm)".equals(column)) return false;
		if ("Width (mm)".equals(column)) return false;
		if ("Thickness (inches)".equals(column)) return false;
		if ("Area (sq inches)".equals(column)) return false;
		if ("Total_Area (sq inches)".equals(column)) return false;
		if ("Manufacture_Ready".equals(column)) return false;
		if ("_3_".equals(column)) return false;
		if ("_2_".equals(column)) return false;
		if ("_1_".equals(column)) return false;
		if ("Ttl_Charge_Area (sqft)".equals(column)) return false;
		if ("Area Charge (sqft)".equals(column)) return false;
		if ("Job".equals(column)) return false;
		if ("Material_ID".equals(column)) return false;
		return true;
	}

	@Override
	public boolean doesLineFit(Map<String, String> line) {
		boolean output = false;
		/*
		 * Only lines whose description marks them as customer supplied glass fit.
		 */
		String check = line.get("manufacturing_description");
		// A line with no manufacturing_description value never fits.
		if (check != null) {
			// Lower-casing makes the match case-insensitive, so "COM Glass panel" fits as well.
			if ((check.toLowerCase().indexOf("glass direct") > -1) || (check.toLowerCase().indexOf("com glass") > -1)) {
				output = true;
			} 
		}
		return output;
	}
	
	@Override
	public boolean printComment(String comment) {
		// Only the #ICE_Filename comment line is printed; every other comment, including null, is
		// dropped.
		if ("#ICE_Filename".equals(comment)) {
			return true;
		}
		return false;
	}

}
