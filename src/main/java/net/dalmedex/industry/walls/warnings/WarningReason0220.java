/*
 * Adds an informational warning to double-door segments wider than a fixed 96-unit limit, telling
 * the user that rigid bracing to the deck is needed. The check runs once for each call and is
 * wrapped in the inherited timer for this warning ID.
 */
package net.dalmedex.industry.walls.warnings;

import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class WarningReason0220 extends WarningReason
{
	private static final int WARNING_ID = 220;

	@Override
	public WarningLevel getWarningLevel()
	{
		return WarningReason.INFOWARN;
	}

	@Override
	public int getWarningNumber()
	{
		return WARNING_ID;
	}

	@Override
	protected String getWarningName()
	{
		return "RIGID_BRACING_REQUIRED";
	}
	
	private WarningReason0220(String warning, String shortWarning)
	{
		super(shortWarning, warning);
	}
	
	public static void addRequiredWarning(AbstractWallSegment segment)
	{
		startTimer(WARNING_ID);
		
		// The limit appears both in the comparison and in the formatted message, so changing it
		// here updates both.
		float maximumSize = 96.0f;
		float actualSize = segment.getWidth();
		// Only double doors are checked; the width comparison is left to
		// ValidationUtilities.isTooLarge.
		if(segment.isDoubleDoor() && ValidationUtilities.isTooLarge(actualSize, maximumSize))
		{
			String sizeString = MeasurementUtility.parseUnitToString(maximumSize);
			String message = "Rigid bracing to the deck must be provided for a double door wider than " + sizeString;
			
			// The same message is used for both the long and the short text.
			segment.addWarning(new WarningReason0220(message, message));
		}
				
		stopTimer(WARNING_ID);
	}
}
