/*
 * Defines warning 42, which marks a tile whose cutout hits the hidden extrusion on the opposite
 * side and reports it at CONFLICTED_CUTOUT level.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.industry.walls.tiles.GenericTile;

public class WarningReason0042 extends WarningReason{
	private static final int WARNING_ID = 42;
	private static String shortDesc = "Conflicted With The Opposite Side Hidden Extrusion.";
	private static String longDesc = "Conflicted With The Opposite Side Hidden Extrusion. Please move around.";
	
	/**
	 * The parameter order is swapped when passed on, so the superclass receives the long text
	 * first.
	 */
	private WarningReason0042(String shortDesc, String longDesc) {
		super(longDesc, shortDesc);
	}
	
	public WarningLevel getWarningLevel() {
		return CONFLICTED_CUTOUT;
	}

	public int getWarningNumber() {
		return WARNING_ID;
	}
	
	protected String getWarningName() {
		return "Cutout hits opposite hidden extrusion";
	}
	
	/**
	 * Unlike warnings 40 and 41, the warning is attached to a GenericTile rather than an
	 * electrical box, and no condition is tested before adding it.
	 */
	public static void addRequiredWarning(GenericTile tile){
		startTimer(WARNING_ID);
		tile.addWarning(new WarningReason0042(shortDesc, longDesc));
		stopTimer(WARNING_ID);
	}
}
