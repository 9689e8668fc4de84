/*
 * Adds warning 62 to a wall segment whose width exceeds its maximum width, using one message that
 * quotes both values as both the problem and the fix text.
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class WarningReason0062 extends WarningReason{
	private static final int WARNING_ID = 62;
	
	private WarningReason0062(String problem, String fix) {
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
		return "Segment too long";
	}

	public static void addRequiredWarning(AbstractWallSegment ws){
		startTimer(WARNING_ID);
		float maxWidth = ws.getMaxWidth();
		// A maximum of zero or below skips the check entirely, so such segments never get this
		// warning.
		if(maxWidth > 0){
			String maxWidthStr;
			// Float.MAX_VALUE is shown as "INF" rather than being passed to the unit formatter.
			if(maxWidth == Float.MAX_VALUE){
				maxWidthStr = "INF";
			}else{
				maxWidthStr = MeasurementUtility.parseUnitToString(maxWidth);
			}
		    String warning = "Segment length is greater than maximum allowed, please adjust the segment length."
		    	+ "\nCurrent Length: "
				+ MeasurementUtility.parseUnitToString(ws.getWidth()) 
				+ " , Maximum Length: "
				+ maxWidthStr;
			// The message is built before this test, so it is assembled even when no warning
			// results.
			if (ValidationUtilities.isTooLarge(ws.getWidth(),
					ws.getMaxWidth())) {
				
				ws.addWarning(new WarningReason0062(warning,
						warning));
			}
		}
		stopTimer(WARNING_ID);
	}
}
