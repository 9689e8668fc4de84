/*
 * Attaches a fixed warning numbered 146 to a worksurface segment whose support width is not valid.
 * The same message serves as both the short and the long text.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSegment;

/** Supports do not fit 
 */
public class WarningReason0146 extends WarningReason
{
    private static final int WARNING_ID = 146;

    private WarningReason0146(String warningShortDescription,String warningLongDescription)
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
        return "Supports do not fit";
    }
    public static void addRequiredWarning(BasicWorksurfaceSegment segment)
    {
        startTimer(WARNING_ID);

        // Both conditions are required, so a segment with a suppressed worksurface gets no warning
        // even when its support width is invalid.
        if ( !segment.isValidSupportWidth() && !segment.hasSuppressedWorksurface() )
        {
            String warningMessage = "Supports do not fit. Panel is too short";

            segment.addWarning(new WarningReason0146(warningMessage, warningMessage));
        }

        stopTimer(WARNING_ID);
    }

   
   
    
}
