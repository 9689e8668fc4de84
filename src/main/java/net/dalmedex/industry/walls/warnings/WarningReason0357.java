/*
 * Adds an information-level warning to a wall segment when that wall's top frame is
 * reconfigurable. The constructor is private, so only addRequiredWarning creates instances, and it
 * passes the same text for both base-constructor arguments.
 */
package net.dalmedex.industry.walls.warnings;

import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.dalmedex.industry.walls.AbstractFrame;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class WarningReason0357 extends WarningReason {
	private static final String WARNING_MESSAGE = "You have selected a reconfigurable frame. This will result in extra on site labour costs.";
	private static final String WARNING_NAME = "Extra On Site Labour for Reconfigurable Frame";
	private static final int WARNING_ID = 357;
	
	private WarningReason0357(String warningMessage) {
		super(warningMessage, warningMessage);
	}
	
	@Override
	protected String getWarningName() {
		return WARNING_NAME;
	}
	
	public static void addRequiredWarning(AbstractWallSegment wall) {
		AbstractFrame topFrame = wall.getTopFrame();
		// A wall with no top frame gets no warning, and the null check stops isReconfigurable
		// being called on null.
		if (topFrame != null && topFrame.isReconfigurable()) {
			wall.addWarning(new WarningReason0357(WARNING_MESSAGE));
		}
	}

	public WarningLevel getWarningLevel() {
		return INFOWARN;
	}

	public int getWarningNumber() {
		return WARNING_ID;
	}
}
