/*
 * Adds warning 88 to a wall segment whose height is below its minimum height, reporting the
 * current height, the minimum height and their difference.
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class WarningReason0088 extends WarningReason{
	private static final int WARNING_ID = 88;
	
	private WarningReason0088(String problem, String fix) {
		super(fix, problem);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return UNDEFINED;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}
	
	protected String getWarningName() {
		return "Segment too short";
	}
	
	public static void addRequiredWarning(AbstractWallSegment ws) {
		startTimer(WARNING_ID);
		float currentHeight = ws.getHeight();
		float minHeight = ws.getMinHeight();
		// Unlike the width check for warning 86, the message is built only after this test fails,
		// and no segment type is exempt.
		if (ValidationUtilities.isTooSmall(currentHeight, minHeight)) {

			String warning = "Segment height is smaller than minimum allowed, please adjust the segment length."
					+ "\n\tCurrent Height: "
					+ MeasurementUtility.parseUnitToString(currentHeight)
					+ "\n\tMinimum Height: "
					+ MeasurementUtility.parseUnitToString(minHeight)
					+ "\n\tDifference: "
					+ MeasurementUtility.parseDifferenceToStringForWarning(minHeight,
							currentHeight);
			// The same text serves as both the problem and the fix.
			ws.addWarning(new WarningReason0088(warning, warning));
		}
		stopTimer(WARNING_ID);
	}
}
