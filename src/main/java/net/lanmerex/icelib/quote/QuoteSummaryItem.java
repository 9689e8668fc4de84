/*
 * Accumulates a count and SFN and RCS totals for one named summary line, then prints them as an
 * XML `item` or as a CSV row. Callers add to the totals through the `inc` methods before asking
 * for output. Whether each total is printed or replaced by `"N/A"` is decided at output time from
 * `IceBoxConfiguration`.
 */
package net.lanmerex.icelib.quote;

import java.text.DecimalFormat;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.utilities.MathUtilities;

/**
 *
 * Type Summary of Quote.
 * This item type holds a line item printed in a Quote summary: a name, a count and the SFN and RCS totals.
 *
 */
public abstract class QuoteSummaryItem {

	protected String name = null;
	private int count = 0;
	/**
	 * The totals are stored as `double` although each increment arrives as a `float`.
	 */
	private double totalSFN = 0;
	private double totalRCS = 0;
	
	public QuoteSummaryItem(String aName) {
		super();
		name = aName;
	}
	
	public void incCountBy(int aCount) {
		count+=aCount;
	}
		
	public void incTotalSFN(float aSFN) {
		totalSFN+=aSFN;
	}
	
	public void incTotalRCS(float aRCS) {
		totalRCS+=aRCS;
	}

	public int getCount() {
		return count;
	}
	
	public String getName() {
		return name;
	}
	
	public double getTotalSFN() {
		return totalSFN;
	}

	
	public double getTotalRCS() {
		return totalRCS;
	}
	

	public String getXML() {
		StringBuffer buff = new StringBuffer();
		DecimalFormat df = new DecimalFormat("0.00");
		buff.append("<item>");
		buff.append("<name>");
			buff.append(getName());
		buff.append("</name>");
		buff.append("<count>");
			buff.append(getCount());
		buff.append("</count>");
		// SFN is shown only when pricing is enabled and the dealer price view is on. In every
		// other case it prints `"N/A"`.
		if ( !(IceBoxConfiguration.isPricingDisabled()) && IceBoxConfiguration.isDealerPriceView()) {
			buff.append("<totalSFN>");
				buff.append(df.format(getTotalSFN()));
			buff.append("</totalSFN>");
		} else {
			buff.append("<totalSFN>");
				buff.append("N/A");
			buff.append("</totalSFN>");
		}
		// RCS is hidden only when pricing is disabled, so it can still appear when SFN is `"N/A"`.
		if(IceBoxConfiguration.isPricingDisabled()) {
			buff.append("<totalRCS>");
				buff.append("N/A");
			buff.append("</totalRCS>");
		} else {
			buff.append("<totalRCS>");
				buff.append(df.format(getTotalRCS()));
			buff.append("</totalRCS>");
		}
		buff.append("</item>");
		return buff.toString();
	}

	/**
	 * Appends one CRLF-terminated row to the caller's buffer rather than returning a string. It
	 * uses the same SFN/RCS visibility rules as `getXML`.
	 */
	public void getCSV(StringBuffer buff, char delimiter) {
		String totalRCS = "", totalSFN = "";
		if( !(IceBoxConfiguration.isPricingDisabled()) && IceBoxConfiguration.isDealerPriceView()){
			totalSFN = MathUtilities.df2.format(getTotalSFN());
		} else {
			totalSFN = "N/A";
		}
		if( IceBoxConfiguration.isPricingDisabled()){
			totalRCS = "N/A";
		} else {
			totalRCS = MathUtilities.df2.format(getTotalRCS());
		}
        String delim = ""+delimiter;
		// `delim` grows from one delimiter to four, so with `','` it becomes `",,,,"`. Together
		// with the delimiter after the name, this leaves four empty columns before the count.
		delim+=delim+delim+delim;
		// Column order is: `"#"`, name, four empty columns, count, two blank columns, SFN total,
		// RCS total. Name and totals are escaped for the chosen delimiter.
		buff.append("# " + delimiter + " " + Report.escapeStringToCSV( getName(), delimiter) + " " + delimiter + delim + "  " + getCount() + " " + delimiter + "  " + delimiter + "  " + delimiter + "  " +  Report.escapeStringToCSV( totalSFN, delimiter) + delimiter + "  " + Report.escapeStringToCSV( totalRCS, delimiter) + "\r\n");
	}
}
