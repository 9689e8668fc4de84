/*
 * Warning 39 reports an electrical box that conflicts with a tile edge, at the conflicting-cutout
 * level. addRequiredWarning adds it without any check, so callers decide beforehand that the
 * conflict exists.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.industry.electrical.GenericElectricalBox;

public class WarningReason0039 extends WarningReason	 {
	private final static int WARNING_ID = 39;
	
	/**
	 * Creates a Warning Reason for an electrical box that conflicts with a tile edge.
	 */
	private WarningReason0039(String shortDesc, String longDesc) 
	{
		super(longDesc,shortDesc);
	}

	@Override
	public WarningLevel getWarningLevel() 
	{
		return CONFLICTED_CUTOUT;
	}	
	
	@Override
	public int getWarningNumber() 
	{
		return WARNING_ID;
	}


	@Override
	protected String getWarningName() 
	{
		return "Electrical box close to tile top edge.";
	}

	private static String shortDesc = "Conflicted With Tile's Bottom Edge.";
	
	private static String longDesc = "Conflicted With Tile's Bottom Edge.\nPlease move around.";
		
		
	public static void addRequiredWarning(GenericElectricalBox denorite) 
	{
		startTimer(WARNING_ID);
		// Each call adds a new instance with the fixed short and long texts.
		denorite.addWarning(new WarningReason0039(shortDesc,longDesc));
		stopTimer(WARNING_ID);
	}	
}
