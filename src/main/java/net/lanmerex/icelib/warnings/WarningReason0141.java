/*
 * Builds a message from a corner worksurface's two arm lengths and attaches a warning numbered 141
 * when the worksurface is suppressed or invalid. The public entry point times the work and
 * delegates to two protected helpers, one composing the text and one applying the condition. A
 * subclass can call either step on its own, for example with a message of its own.
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCornerWorksurface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;

public class WarningReason0141 extends WarningReason
{
    /**
     * Protected, so a subclass can report under the same number.
     */
    protected static final int WARNING_ID = 141;

    protected WarningReason0141(String warningShortDescription,String warningLongDescription)
    {
        super(warningLongDescription, warningShortDescription);
    }

    public WarningLevel getWarningLevel()
    {
        return WarningReason.UNDEFINED;
    }

    public int getWarningNumber()
    {
        return WARNING_ID;
    }
    
    protected String getWarningName()
    {
        return "Worksurface doesn't exist";
    }

    public static void addRequiredWarning(BasicCornerWorksurface worksurface)
    {
        startTimer(WARNING_ID);
        // The message is composed before the suppressed-or-invalid test, so it is built on every
        // call, even when no warning results.
        addRequiredWarning(worksurface, createMessage(worksurface));
        stopTimer(WARNING_ID);
    }

	protected static String createMessage(BasicCornerWorksurface worksurface)
	{
		String warningMessage;
		// Any arm missing from the worksurface leaves its length as "Unknown" in the message
		// instead of failing.
		String arm1Length = "Unknown";
		String arm2Length = "Unknown";
		WorksurfaceSegment arm1 = worksurface.getArm1Segment();
		if (arm1 != null)
		{
			arm1Length = MeasurementUtility.parseUnitToString(arm1.getLength());
		}
		WorksurfaceSegment arm2 = worksurface.getArm2Segment();
		if (arm2 != null)
		{
			arm2Length = MeasurementUtility.parseUnitToString(arm2.getLength());
		}
		
		warningMessage = "Corner worksurface of size " + arm1Length + "by " + arm2Length + " does not exist";
		return warningMessage;
	}

	protected static void addRequiredWarning(BasicCornerWorksurface worksurface, String warningMessage)
	{
		// A worksurface that is neither suppressed nor invalid gets no warning, whatever message
		// was passed in.
		if (worksurface.isSuppressedOrInvalid())
        {
            worksurface.addWarning(new WarningReason0141(warningMessage, warningMessage));
        }
	}
}
