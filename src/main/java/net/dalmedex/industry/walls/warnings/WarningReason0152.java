/*
 * Adds a warning to a wall segment when it reports isMultiStyleWall. The message tells the user to
 * convert the wall to a single style in the style editor. The static addRequiredWarning is the
 * only way to create an instance, and it wraps its work in the inherited timer for this warning
 * ID.
 */
package net.dalmedex.industry.walls.warnings;

import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class WarningReason0152 extends WarningReason
{
	private static final int WARNING_ID = 152;

	@Override
	public WarningLevel getWarningLevel()
	{
		return WarningReason.UNDEFINED;
	}

	@Override
	public int getWarningNumber()
	{
		return WARNING_ID;
	}

	@Override
	protected String getWarningName()
	{
		return "Invalid single frame stack";
	}
	
	private WarningReason0152(String warning, String shortWarning)
	{
		// The constructor takes the long text first but passes the short text first to the
		// superclass.
		super(shortWarning, warning);
	}
	
	public static void addRequiredWarning(AbstractWallSegment segment)
	{
		startTimer(WARNING_ID);
		if (segment.isMultiStyleWall())  //Is this a switching type segment, if so it might need the warning.
		{
			// The first argument is the long instruction text and the second is the short summary.
			WarningReason0152 warningReason0152 = new WarningReason0152(
				"Use button - Convert to Single-style Wall \n" +
				"(Remove Stack Ability)   in style editor \n" +
				"to convert the wall to single style.", 
							"Invalid single frame stack");
			segment.addWarning(warningReason0152);
		}
		stopTimer(WARNING_ID);
	}
}
