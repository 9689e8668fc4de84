/*
 * Adds warning 86 to a wall segment whose width falls below its minimum width, with a message
 * giving the current length, the minimum and the difference between them. Segments flagged by
 * isFrameMonogamy() are never warned.
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.icelib.archwall.ArchSegment;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class WarningReason0086 extends WarningReason{
	private static final int WARNING_ID = 86;
	
	private WarningReason0086(String problem, String fix) {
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
		return "Segment length too small";
	}
	
	public static void addRequiredWarning(AbstractWallSegment ws) {
		startTimer(WARNING_ID);
		float currentLength = ws.getWidth();
		float minLength = ws.getMinWidth();
		// The message is built on every call, before the size test decides whether it is used.
		String warning = "Segment length is smaller than minimum allowed."
				+ "\n\tCurrent Length: "
				+ MeasurementUtility.parseUnitToString(currentLength)
				+ "\n\tMinimum Length: " + MeasurementUtility.parseUnitToString(minLength)
				+ "\n\tDifference: " + MeasurementUtility.parseDifferenceToStringForWarning(minLength,
						currentLength);

		// arch segments are exempt from the minimum length check
		if (ValidationUtilities.isTooSmall(ws.getWidth(), ws.getMinWidth())
				&& !ws.isFrameMonogamy()
				&& !(ws instanceof ArchSegment)) {
			ws.addWarning(new WarningReason0086(warning, warning));
		}
		stopTimer(WARNING_ID);
	}

	@Override
	public int getTopicNumber() {
		return 86 + 5000;
	}

}
