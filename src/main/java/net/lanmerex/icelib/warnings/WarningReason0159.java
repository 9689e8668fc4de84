/*
 * Attaches a warning numbered 159 with the fixed text "Cannot find original entity" to an entity
 * proxy that reports itself not valid.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;

public class WarningReason0159 extends WarningReason
{
    private static final int WARNING_ID = 159;

    private WarningReason0159(String shortDescription, String longDescription)
    {
        super(longDescription, shortDescription);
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
        return "Entity Proxy Invalid";
    }

    public static void addRequiredWarning(EntityProxy proxy)
    {
        // start timer
        startTimer(WARNING_ID);
        
        // Validity is decided entirely by the proxy, and a valid proxy leaves its warnings
        // unchanged.
        if (!proxy.isValid())
        {
            String message = "Cannot find original entity";
            
            proxy.addWarning(new WarningReason0159(message, message));
        }
        // stop timer
        stopTimer(WARNING_ID);
    }
    
}
