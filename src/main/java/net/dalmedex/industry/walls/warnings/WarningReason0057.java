/*
 * Adds a door-upgrade warning to a wall segment whose door configuration type equals 2, using one
 * fixed message as both the short and the long description; any other type adds nothing.
 */
package net.dalmedex.industry.walls.warnings;

import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class WarningReason0057 extends WarningReason {

	private static final int WARNING_ID = 57;

	private static String warning = "Upgrade problem. Please recreate door";

	private WarningReason0057(String shortDesc, String longDesc) {
		super(longDesc, shortDesc);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return UNDEFINED;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}

	@Override
	protected String getWarningName() {
		return "Door upgrade problem";
	}

	public static void addRequiredWarning(AbstractWallSegment wallSegment) {
		// Timing for this warning id is started and stopped around the check even when no warning
		// is added.
		startTimer(WARNING_ID);
		if(wallSegment.getDoorConfigurationType() == 2)
		{
			WarningReason warning = new WarningReason0057(WarningReason0057.warning , WarningReason0057.warning );
			wallSegment.addWarning(warning);
		}
		stopTimer(WARNING_ID);
	}

}
