/*
 * Raises a can't-exist warning on a sliding door mounting kit that reports an invalid width,
 * meaning the door hangs on an invalid-size panel.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicSlidingDoorMountingKit;

public class WarningReason0200 extends WarningReason {
	private static final int WARNING_ID = 200;

	private WarningReason0200(String reason, String struck_out_reason) {
		super(struck_out_reason, reason);
	}

	public WarningLevel getWarningLevel() {
		return WarningReason.CANT_EXIST;
	}

	public int getWarningNumber() {
		return WARNING_ID;
	}

	protected String getWarningName() {
		return "Invalid Door Mount";
	}

	public static void addRequiredWarning(BasicSlidingDoorMountingKit obj) {
		startTimer(WARNING_ID);
		// The kit decides validity itself; this class only turns the result into fixed warning
		// text.
		if (obj.isInvalidWidth()) {
			String message;
			message = "Sliding door is mounted to an invalid size panel";
			obj.addWarning(new WarningReason0200(message, message));
		}
		stopTimer(WARNING_ID);
	}

}
