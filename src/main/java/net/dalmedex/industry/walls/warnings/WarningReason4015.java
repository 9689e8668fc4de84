/*
 * Defines warning 4015, named for a missing wire line, at UNDEFINED level; its public constructor
 * lets callers pass their own message and description text.
 */
package net.dalmedex.industry.walls.warnings;

import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;

public class WarningReason4015 extends WarningReason {
	private static final String WARNING_NAME = "Missing Wire Line";
	private static final int WARNING_ID = 4015;

	public WarningReason4015(String warningMessage, String warningDescription) {
		super(warningMessage, warningDescription);
	}

	public WarningLevel getWarningLevel() {
		return UNDEFINED;
	}

	protected String getWarningName() {
		return WARNING_NAME;
	}

	public int getWarningNumber() {
		return WARNING_ID;
	}
}
