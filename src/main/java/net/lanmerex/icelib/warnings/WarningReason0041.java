/*
 * Defines warning 41, which marks an electrical box that hits a tile's hidden extrusion and
 * reports it at CONFLICTED_CUTOUT level.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.industry.electrical.GenericElectricalBox;

public class WarningReason0041 extends WarningReason{
	private static final int WARNING_ID = 41;
	private static String shortDesc = "Conflicted With Tile's Hidden Extrusion.";
	private static String longDesc = "Conflicted With Tile's Hidden Extrusion. \n Please move around.";
	
	/**
	 * The long text reaches the superclass as its first argument and the short text as its second.
	 */
	private WarningReason0041(String shortDesc, String longDesc) {
		super(longDesc, shortDesc);
	}
	
	public WarningLevel getWarningLevel() {
		return CONFLICTED_CUTOUT;
	}

	public int getWarningNumber() {
		return WARNING_ID;
	}
	
	protected String getWarningName() {
		return "Electrical box hits hidden extrusion";
	}
	
	/**
	 * Tests no condition here, so the caller decides when the box conflicts, and each call adds
	 * one more warning.
	 */
	public static void addRequiredWarning(GenericElectricalBox eb){
		startTimer(WARNING_ID);
		eb.addWarning(new WarningReason0041(shortDesc, longDesc));
		stopTimer(WARNING_ID);
	}
}
