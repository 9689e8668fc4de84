/*
 * Pricing, quantity and report-only values exposed for CSV reporting.
 */
package net.lanmerex.icelib.report.generalquote;

public interface CSVReportable
{
	public float getSFNPerItem();

	public float getTotalSFNPrice();
	
	public int getTotalBucketQuantity();
	
	public boolean isReportOnly();
}
