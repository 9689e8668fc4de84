/*
 * Warning 32 is attached to a custom or catalog non-visible item whose count is zero, with text
 * naming the item's description. Each overload handles one item type and adds at most one warning
 * per call; the private constructor means instances come only from these methods.
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.icelib.custom.CustomNonVisibleItem;
import net.lanmerex.icelib.custom.NonVisibleCatalogItem;

public class WarningReason0032 extends WarningReason {

	private final static int WARNING_ID = 32;

	private WarningReason0032(String warningTxt) 
	{
		super(warningTxt,warningTxt);
	}

	@Override
	public WarningLevel getWarningLevel() 
	{
		return UNDEFINED;
	}
	
	@Override
	public int getWarningNumber() 
	{
		return WARNING_ID;
	}

	@Override
	protected String getWarningName() 
	{
		return "0 Qty Custom Non-Visible Item";
	}


	public static void addRequiredWarning(CustomNonVisibleItem customCatalogItem) 
	{
		startTimer(WARNING_ID);
		// Only exactly zero triggers it; negative counts do not.
		if (customCatalogItem.getCount() == 0)
		{
			String warningTxt= "Custom Non-Visible Item has 0 quantity. " + customCatalogItem.getDescription();			
			WarningReason0032 wr = new WarningReason0032(warningTxt);
			customCatalogItem.addWarning(wr);
		}				
		stopTimer(WARNING_ID);
	}

	public static void addRequiredWarning(NonVisibleCatalogItem catalogItem)
	{
		startTimer(WARNING_ID);
		if (catalogItem.getCount() == 0)
		{
			String warningTxt= "Non-Visible Catalog Item has 0 quantity. " + catalogItem.getDescription();			
			WarningReason0032 wr = new WarningReason0032(warningTxt);
			catalogItem.addWarning(wr);
		}				
		stopTimer(WARNING_ID);
	} 	

}
