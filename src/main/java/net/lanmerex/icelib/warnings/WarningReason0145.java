/*
 * Asks a trigger user whether it is invalid for its triggers and, if so, attaches a warning
 * numbered 145.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;

public class WarningReason0145 extends WarningReason
{
    private static final int WARNING_ID = 145;

    private WarningReason0145(String warningShortDescription,String warningLongDescription)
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
        return "This entity is invalid";
    }
    
    public static void addRequiredWarning(TransformableTriggerUser trigger)
    {
        startTimer(WARNING_ID);

        if ( trigger.isInvalidForTriggers())
        {
            // The entity supplies the wording, so this class adds no text of its own, and the same
            // string fills both the short and the long description.
            String warningMessage = trigger.compileInvalidTriggerWarningMessage();
            trigger.addWarning(new WarningReason0145(warningMessage,
                warningMessage));
        }
        stopTimer(WARNING_ID);
    }

}
