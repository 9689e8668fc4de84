/*
 * A length summary item that is named by its style name and gives its SFN and RCS totals as a cost
 * per foot.
 */
package net.lanmerex.icelib.quote;

import net.lanmerex.utilities.MathUtilities;

public class WallSummaryItem extends QuoteSummaryLengthItem
{
	String styleName;

	public WallSummaryItem(String aID)
	{
		super(aID);
	}
	
	public void setStyleName(String styleName)
	{
		this.styleName = styleName; 
	}
	
	public String getName()
	{
		return styleName;
	}
	
    public String getFootSFN()
    {
        // The total length is divided by 12 and the ratio is rounded to four decimals before df2
        // formats it; for example, SFN 120 over a length of 240 gives 120 / 20 = 6.
        return MathUtilities.df2.format(Math.round((getTotalSFN() / (getTotalLength() /12f)) * 10000.0) /10000f);
    }	

    protected String getFootRCS()
    {
        return MathUtilities.df2.format(Math.round((getTotalRCS() / (getTotalLength() /12f)) * 10000.0) /10000f);
    }
}
