/*
 * Defines warning 40, which marks an electrical box that conflicts with a tile's top edge and
 * reports it at CONFLICTED_CUTOUT level.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.industry.electrical.GenericElectricalBox;

public class WarningReason0040 extends WarningReason{
	private static final int WARNING_ID = 40;
	private static String shortDesc = "Conflicted With Tile's Top Edge.";
	private static String longDesc = "Conflicted With Tile's Top Edge. \n Please move around.";
	
	/**
	 * The superclass receives the long text first and the short text second, the reverse of this
	 * constructor's parameter order.
	 */
	private WarningReason0040(String shortDesc, String longDesc) {
		super(longDesc, shortDesc);
	}
	
	public WarningLevel getWarningLevel() {
		return CONFLICTED_CUTOUT;
	}

	public int getWarningNumber() {
		return WARNING_ID;
	}
	
	protected String getWarningName() {
		return "Electrical box close to tile top edge";
	}
	
	/**
	 * Attaches a new instance on every call without checking anything, between timer calls keyed
	 * by this warning's id.
	 */
	public static void addRequiredWarning(GenericElectricalBox eb){
		startTimer(WARNING_ID);
		eb.addWarning(new WarningReason0040(shortDesc, longDesc));
		stopTimer(WARNING_ID);
	}
}
