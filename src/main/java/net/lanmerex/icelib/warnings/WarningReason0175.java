/*
 * Turns failed passive triggers on a TransformableTriggerUser into warning 175. The trigger user
 * supplies both the message text and whether the warning may float to its parent transformable.
 * That choice is kept on the warning instance and read back through
 * allowApplyWarningOnParentTransformable.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;

public class WarningReason0175 extends WarningReason {

	private static final int WARNING_ID = 175;
	/**
	 * Defaults to true, so an instance built with the no-argument constructor allows the warning
	 * on the parent. The three-argument constructor overwrites it.
	 */
	private boolean floatTriggerWarningToParent = true;

	private WarningReason0175() {

	}

	private WarningReason0175(String reason, String struck_out_reason, boolean boolAllowFloatTriggerWarning) {
		super(struck_out_reason, reason);
		this.floatTriggerWarningToParent = boolAllowFloatTriggerWarning;
	}

	public WarningLevel getWarningLevel() {
		return WarningReason.UNDEFINED;
	}

	public int getWarningNumber() {
		return WARNING_ID;
	}

	protected String getWarningName() {
		return "Failed passive trigger";
	}

	public static void addRequiredWarning(TransformableTriggerUser transformableTriggerUser) {
		startTimer(WARNING_ID);
		// The message and the float flag are only fetched when a passive trigger has failed.
		boolean boolFailedPassiveTrigger = transformableTriggerUser.failsPassiveTriggers();
		if (boolFailedPassiveTrigger) {
			String errorMessage = transformableTriggerUser.compileFailedPassiveTriggersWarningMessage();
			boolean floatFailedPassiveTrigger = transformableTriggerUser.floatPassiveTriggerWarningToParent();
			transformableTriggerUser.addWarning(new WarningReason0175(errorMessage, errorMessage, floatFailedPassiveTrigger));
		}
		stopTimer(WARNING_ID);
	}

	/**
	 * Returns the per-instance flag taken from the trigger user when the warning was created.
	 */
	public boolean allowApplyWarningOnParentTransformable() {
		return floatTriggerWarningToParent;
	}

}
