/*
 * Extends the summary line with an accumulated length and a thickness, for items priced by length.
 * It adds per-foot SFN and RCS strings that each subclass supplies. XML output is wrapped in a
 * `<style>` element instead of `<item>`. CSV output is a wider row with thickness, length and
 * per-foot prices before the totals. Both outputs divide the accumulated length by 12, and both
 * use the parent's pricing visibility rules.
 */
package net.lanmerex.icelib.quote;

import java.text.DecimalFormat;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.utilities.MathUtilities;

public abstract class QuoteSummaryLengthItem extends QuoteSummaryItem {

	/**
	 * Only grows, through `incTotalLength`, and is divided by 12 only when printed.
	 */
	private float totalLength = 0.0f;
	private float thickness = 0.0f;
	
	public QuoteSummaryLengthItem(String aName) {
		super(aName);
	}
	
	public void incTotalLength(float aLength) {
		totalLength+=aLength;
	}
		
	public float getTotalLength() {
		return totalLength;
	}

	public void setThickness( float val ) {
		thickness = val;
	}
	
	public float getThickness() {
		return thickness;
	}
	
	/**
	 * Subclasses return these already formatted; the strings are inserted exactly as returned,
	 * with no `DecimalFormat` applied.
	 */
	protected abstract String getFootSFN();
	protected abstract String getFootRCS();
	
	/**
	 * Replaces the parent's XML. Each per-foot price follows the same visibility rule as its
	 * total: SFN needs pricing enabled and the dealer view on, while RCS is hidden only when
	 * pricing is disabled.
	 */
	public String getXML() {
		StringBuffer buff = new StringBuffer();
		DecimalFormat df = new DecimalFormat("0.00");
		buff.append("<style>");
			buff.append("<name>");
				buff.append(getName());
			buff.append("</name>");
			buff.append("<thickness>");
				buff.append(df.format(getThickness()));
			buff.append("</thickness>");
			buff.append("<length>");
				// The length is divided by 12 and given two decimals, so an accumulated 30 prints
				// as `"2.50"`.
				buff.append( df.format(getTotalLength()/12));
			buff.append("</length>");
			buff.append("<count>");
				buff.append(getCount());
			buff.append("</count>");
			if ( !(IceBoxConfiguration.isPricingDisabled()) && IceBoxConfiguration.isDealerPriceView()) {
				buff.append("<footSFN>");
					buff.append(getFootSFN());
				buff.append("</footSFN>");
				buff.append("<totalSFN>");
					buff.append(df.format(getTotalSFN()));
				buff.append("</totalSFN>");
			} else {
				buff.append("<footSFN>");
					buff.append("N/A");
				buff.append("</footSFN>");
				buff.append("<totalSFN>");
					buff.append("N/A");
				buff.append("</totalSFN>");
			}
			if(IceBoxConfiguration.isPricingDisabled()) {
				buff.append("<footRCS>");
					buff.append("N/A");
				buff.append("</footRCS>");	
				buff.append("<totalRCS>");
					buff.append("N/A");
				buff.append("</totalRCS>");
			} else {
				buff.append("<footRCS>");
					buff.append(getFootRCS());
				buff.append("</footRCS>");	
				buff.append("<totalRCS>");
					buff.append(df.format( getTotalRCS()));
				buff.append("</totalRCS>");
			}
		buff.append("</style>");
		return buff.toString();
	}

	public void getCSV(StringBuffer buff, char delimiter) {
		String totalRCS = "", totalSFN = "", footRCS = "", footSFN = "";
		// The per-foot strings are requested from the subclass only when their column is visible;
		// otherwise both the per-foot and total values become `"N/A"`.
		if( !(IceBoxConfiguration.isPricingDisabled()) && IceBoxConfiguration.isDealerPriceView()) {
			totalSFN = MathUtilities.df2.format(getTotalSFN());
			footSFN = getFootSFN();
		} else {
			totalSFN = "N/A";
			footSFN = "N/A";
		}
		if(IceBoxConfiguration.isPricingDisabled()){
			totalRCS = "N/A";
			footRCS = "N/A";
		} else {
			footRCS = getFootRCS();
			totalRCS = MathUtilities.df2.format(getTotalRCS());
		}
        String length = MathUtilities.df2.format(getTotalLength()/12);
        // Four delimiters, matching the parent row, so the name is followed by four empty columns.
        String delim = ""+delimiter+delimiter+delimiter+delimiter;
        // Column order after the count: thickness, length, foot SFN, foot RCS, total SFN, total
        // RCS. Each is escaped, and the row ends in CRLF.
        buff.append("# "  + delimiter  + " " + Report.escapeStringToCSV( getName(), delimiter) + " "  + delimiter + delim + "  " + getCount() + " " + delimiter +  "  " +  Report.escapeStringToCSV( MathUtilities.df2.format(getThickness()), delimiter) + " " + delimiter +  "  " + Report.escapeStringToCSV( length, delimiter) + " " + delimiter +  "  " + Report.escapeStringToCSV( footSFN, delimiter) + " " + delimiter + "  " + Report.escapeStringToCSV( footRCS, delimiter) + " " + delimiter +  "  " +  Report.escapeStringToCSV( totalSFN, delimiter) + " " + delimiter + "  " + Report.escapeStringToCSV( totalRCS, delimiter) + "\r\n");
	}

}
