/*
 * Emits informational warning 54 when a wall segment with a fixed length ends up at an actual
 * length different from its desired length. The short text names both sizes, and the long text
 * adds guidance that at least one segment in each AbstractSubWall must be left free to absorb the
 * leftover length.
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class WarningReason0054 extends WarningReason{
	private static final int WARNING_ID = 54;
	
	private WarningReason0054(String problem, String fix) {
		super(fix, problem);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return INFOWARN;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}
	
	protected String getWarningName() {
		return "ICE changed segment size";
	}

	public static void addRequiredWarning(AbstractWallSegment ws){
		startTimer(WARNING_ID);
		// Only segments that report a fixed length are compared; all others never get this
		// warning.
		if (ws.isLengthHardcoded()) {
			// Equality is decided by ValidationUtilities.isSame rather than by comparing the two
			// floats directly.
			if (!ValidationUtilities.isSame(ws.getLength(),
					ws.getDesiredSegmentLength())) {
				String shortReason = "This segment is not the desired size.\n\tDesired size: "
					+ MeasurementUtility.parseUnitToString(ws.getDesiredSegmentLength()) + "\n\tActual Size: "
					+ MeasurementUtility.parseUnitToString(ws.getLength());
				
				String warning = "This segment is not the desired size.\n\tDesired size: "
					+ MeasurementUtility.parseUnitToString(ws.getDesiredSegmentLength()) + "\n\tActual Size: "
					+ ws.getLength()
					+ "\n\n\tThis is likely because you have specifically set the size on all the segments in this AbstractSubWall.\n\tAt least one segment (red when selected) within each AbstractSubWall (green when selected) must have the checkbox checked for 'Wall Segment Length'.\n\tI.e., at least one segment must be allowed to accomodate the difference between the AbstractSubWall's length and all other segments.";
				// The short text goes in as the problem and the long text as the fix, and the
				// constructor hands them to the superclass in reverse order.
				ws.addWarning(new WarningReason0054(shortReason, warning));
			}
		}
		stopTimer(WARNING_ID);
	}
}
