package net.lanmerex.icelib.quote;

/**
 * This is a summary item for most "other" items that shows up on the summary panels.
 * This stores additional totals than in the QuoteSummaryItem: the total SFN and total
 * RCS (undiscounted).
 */
public class OtherSummaryItem extends QuoteSummaryItem
{
	/**
	 * The totals accumulate in double although each increment arrives as a float, which keeps
	 * rounding drift small over many additions.
	 */
	private double totalSFNNonDiscounted = 0;
	private double totalRCSNonDiscounted = 0;

	/**
	 * Creates a new OtherSummaryItem. The undiscounted SFN and RCS totals start at zero.
	 * 
	 * @param lbl	user-visible label for the summary
	 */
	public OtherSummaryItem(String lbl)
	{
		super(lbl);
		
	}//end constructor


	/**
	 * Increment the internal SFN total by the given value (undiscounted)
	 * 
	 * @param inc	value to add (must be undiscounted already)
	 */
	public void incTotalSFNNonDiscounted(float inc)
	{
		// The value is added as given, with nothing here removing a discount, so callers must pass
		// the undiscounted amount.
		totalSFNNonDiscounted += inc;
	}//end incTotalSFNNonDiscounted()
	
	
	/**
	 * Increment the internal RCS total by the given value (undiscounted)
	 * 
	 * @param inc	value to add (must be undiscounted already)
	 */
public void incTotalRCSNonDiscounted(float inc)
	{
		totalRCSNonDiscounted += inc;
	}//end incTotalRCSNonDiscounted()
	
	
	/**
	 * Gets the accumulated total for SFN (undiscounted)
	 * 
	 * @return	sfn total, undiscounted
	 */
	public double getTotalSFNNonDiscounted()
	{
		return totalSFNNonDiscounted;
	}//end getTotalSFNNonDiscounted()
	
	
	/**
	 * Gets the accumulated total for RCS price (undiscounted)
	 * 
	 * @return	RCS total, undiscounted
	 */
	public double getTotalRCSNonDiscounted()
	{
		return totalRCSNonDiscounted;
	}//end getTotalRCSNonDiscounted()


}//end class OtherSummaryItem
