/*
 * Checks an overhead line and, when it reports itself invalid, attaches a warning numbered 151.
 * The warning text states the overhead's formatted length, and timer calls bracket the check.
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.interfaces.ILineOverheadInterface;

public class WarningReason0151 extends WarningReason
{
    private static final int WARNING_ID = 151;

    private WarningReason0151(String warningShortDescription,String warningLongDescription)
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
        return "Overhead doesn't exist";
    }

    public static void addRequiredWarning(ILineOverheadInterface overhead)
    {
        // start timer
        startTimer(WARNING_ID);
        if (overhead.isInvalid())
        {
            // The length is formatted through MeasurementUtility, so the message reads "Overhead
            // of <formatted length> does not exist". The same message is used as both the short
            // and the long text.
            String warningMessage = "Overhead of "
                    + MeasurementUtility.parseUnitToString(overhead.getLength()) + " does not exist";
            overhead.addWarning(new WarningReason0151(warningMessage, warningMessage));
        }
        // stop timer
        stopTimer(WARNING_ID);
    }
    
}
