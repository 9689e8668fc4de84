/*
 * Blocks barn door segments whose track opens into a variable angle intersection, with the warning
 * level set to CANT_EXIST. The track is taken from the segment's first frame structure child. That
 * track's opening intersection decides whether the warning is added to the segment.
 */
package net.dalmedex.industry.walls.warnings;

import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.doors.GenericDoorTrack;

public class WarningReason0244 extends WarningReason
{
	private static final int WARNING_ID = 244;

	@Override
	public WarningLevel getWarningLevel()
	{
		return WarningReason.CANT_EXIST;
	}

	@Override
	public int getWarningNumber()
	{
		return WARNING_ID;
	}

	@Override
	protected String getWarningName()
	{
		return "Invalid Track Condition";
	}

	private WarningReason0244(String warning)
	{
		// A single string serves as both the short and the long message.
		super(warning, warning);
	}

	public static void addRequiredWarning(AbstractWallSegment segment)
	{
		startTimer(WARNING_ID);

		if(segment.isBarnDoor())
		{
			GenericDoorTrack dt = null;
			CoreFrameStructureInterface cfs = segment.getFirstFrameStructureChild();
			
			// Only the first frame structure child is asked for a barn door track; with no frame
			// structure the track stays null and no warning is added.
			if(cfs != null && cfs instanceof CoreFrameStructureInterface)				
				dt = cfs.getBarnDoorTrack();
			
			if(dt != null)
			{
				// A track that opens into no intersection never triggers the warning.
				AbstractIntersection openingIntersection = dt.getOpeningIntoIntersection();
				if(openingIntersection != null && openingIntersection.isVariableAngleIntersection())
				{
					String warning = "Invalid Track Condition:\n" +
						"\tBarn door track can not run\n" +
						"\tthrough a variable angle intersection.";

					segment.addWarning(new WarningReason0244(warning));
				}
			}
		}

		stopTimer(WARNING_ID);
	}
}
