/*
 * Attaches a warning numbered 148 to an overhead sub-line using the short and long descriptions
 * the caller passes. No condition is tested here, so the caller decides when the warning applies.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.BasicOverheadSubILine;

/** Invalid Position
 */
public class WarningReason0148 extends WarningReason
{
    private static final int WARNING_ID = 148;

    private WarningReason0148(String warningShortDescription,String warningLongDescription)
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
        return "Invalid Position";
    }

    public static void addRequiredWarning(BasicOverheadSubILine base, String shortDescription, String longDescription)
    {
        startTimer(WARNING_ID);

        // Each call creates and adds one new warning object.
        base.addWarning(new WarningReason0148(shortDescription, longDescription));
        
        stopTimer(WARNING_ID);
    }  
}
