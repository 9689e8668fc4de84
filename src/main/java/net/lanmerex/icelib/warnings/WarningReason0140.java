/*
 * Checks a line worksurface and, when it reports itself invalid, attaches a warning numbered 140.
 * The warning text gives the worksurface's formatted length and, if it has a segment, that
 * segment's Worksurface_Shape attribute. Timer calls bracket the check.
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.interfaces.ILineWorksurfaceInterface;

public class WarningReason0140 extends WarningReason
{
    private static final int WARNING_ID = 140;

    private WarningReason0140(String warningShortDescription,String warningLongDescription)
    {
        // The superclass takes the long description first, so the two parameters are passed in the
        // reverse of their declared order.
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

    public static void addRequiredWarning(ILineWorksurfaceInterface worksurface)
    {
        startTimer(WARNING_ID);
        
        if (worksurface.isInvalid())
        {
            String warningMessage = "Worksurface of "
                    + MeasurementUtility.parseUnitToString(worksurface.getLength()) + " does not exist";

            // Without a segment the message ends right after "does not exist", and no shape is
            // appended.
            if (worksurface.getSegment() != null)
            {
                warningMessage += " for shape:"
                        + worksurface.getSegment().getAttributeValueAsString("Worksurface_Shape");
            }
            
            worksurface.addWarning(new WarningReason0140(warningMessage, warningMessage));
        }
        stopTimer(WARNING_ID);
    }
}
