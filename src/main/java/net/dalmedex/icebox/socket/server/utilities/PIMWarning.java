/*
 * Supplies the warning that addRequiredWarning attaches to a TransformableEntity; the private
 * constructor makes that method the only way to create one. The given text is passed as both
 * messages to WarningReason, while the name and the number 1 are fixed and the level is UNDEFINED.
 */
package net.dalmedex.icebox.socket.server.utilities;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;

public class PIMWarning extends WarningReason {

	private static final String shortMessage = "Threshold Violation";
	private static final int WARNING_ID = 1;

	private PIMWarning(String message) {
		super(message, message);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return WarningReason.UNDEFINED;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}

	@Override
	protected String getWarningName() {
		return shortMessage;
	}

	public static void addRequiredWarning(String missingEntityIdOrDescription,
			TransformableEntity entity) {
		entity.addWarning(new PIMWarning(missingEntityIdOrDescription));
	}

}
