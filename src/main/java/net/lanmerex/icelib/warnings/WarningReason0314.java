/*
 * Attaches a fixed "Unused Warning" entry to the given entity each time addRequiredWarning is
 * called, with no condition checked.
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.icelib.main.TransformableEntity;

public class WarningReason0314 extends WarningReason {

	private static final int WARNING_ID = 314;

	@Override
	protected String getWarningName() {
		return "Unused Warning";
	}

	private WarningReason0314(String shortDescription, String longDescription) {
		super(longDescription, shortDescription);
	}

	public static void addRequiredWarning(TransformableEntity tE) {
		startTimer(WARNING_ID);
		String warningString = "Unused Warning";
		// The same text serves as both the short and the long description, so the order of the
		// constructor's arguments has no effect here.
		tE.addWarning(new WarningReason0314(warningString, warningString));
		stopTimer(WARNING_ID);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return UNDEFINED;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}
}
