/*
 * Adds a SOFTWARN-level warning to a panel sub-line when its isSlotAligned check returns false,
 * with the message saying the slotted standards will not align.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSubILine;

public class WarningReason0372 extends WarningReason {

	private static final int WARNING_ID = 372;

	@Override
	protected String getWarningName() {
		return "Invalid mounting slot modularity";
	}

	private WarningReason0372(String shortDescription, String longDescription) {
		super(longDescription, shortDescription);
	}

	public static void addRequiredWarning(BasicPanelSubILine modularLine) {
		startTimer(WARNING_ID);
		// An aligned line adds nothing; the alignment test itself is done entirely by
		// isSlotAligned.
		if (!modularLine.isSlotAligned()) {
			String warningString = "The slotted-standards will not align.";
			modularLine.addWarning(new WarningReason0372(warningString, warningString));
		}
		stopTimer(WARNING_ID);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return SOFTWARN;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}
}
