package net.lanmerex.icelib.report.worksheet.main;

import java.util.TreeMap;

/** Worksheet interface for general quote
 * 
 */
public interface GeneralQuoteIceWorksheetInterface extends IceWorksheet {
	/** Returns a TreeMap of subtotal sums.
	 * The String set is packages representing the list field value sums
	 * The Float is the sum
	 */
	public TreeMap<String,Float> getListSubTotals();
	/** Returns a TreeMap of subtotal sums.
	 * The String set is packages representing the sell field value sums
	 * The Float is the sum
	 */
	public TreeMap<String,Float> getSellSubTotals();
	/**
	 * Same shape as the maps above: String keys in sorted TreeMap order, each mapped to a Float
	 * sum.
	 */
	public TreeMap<String,Float> getLocationSubTotals();
	public TreeMap<String, Float> getPurchaseSubTotals();
}
