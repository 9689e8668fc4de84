/*
 * Offers four overloads, one for each support type. Each asks the entity for an
 * invalid-support-option message and attaches a warning numbered 167 carrying that text when it is
 * not null. A null message means the option is acceptable and nothing is added. Java picks the
 * overload from the argument's static type at compile time, so an object typed as
 * SupportEntityInterface takes the first method even if it is also one of the other types.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceBracket;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceLeg;
import net.dalmedex.icecore.basemodule.baseclasses.tables.BasicTableMainSupport;
import net.dalmedex.icecore.basemodule.interfaces.SupportEntityInterface;

/**
 * Invalid Support Option
 */
public class WarningReason0167 extends WarningReason
{

    private static final int WARNING_ID = 167;

    private WarningReason0167(String shortDescription, String longDescription)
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
        return "Invalid Support Option";
    }

    public static void addRequiredWarning(SupportEntityInterface support)
    {
        startTimer(WARNING_ID);
        // The entity's message is used unchanged as both the short and the long description. An
        // empty string still counts as a message and adds a warning.
        String invalidText = support.getInvalidSupportOptionMessage();
        if (invalidText != null)
            support.addWarning(new WarningReason0167(invalidText, invalidText));
        stopTimer(WARNING_ID);
    }
    
    /**
     * Follows the same steps as the interface overload, applied to a table main support.
     */
    public static void addRequiredWarning(BasicTableMainSupport mainSupport)
    {
        startTimer(WARNING_ID);
        String invalidText = mainSupport.getInvalidSupportOptionMessage();
        if (invalidText != null)
            mainSupport.addWarning(new WarningReason0167(invalidText, invalidText));
        stopTimer(WARNING_ID);
    }
    
    /**
     * Follows the same steps for a worksurface bracket, with null again meaning no warning.
     */
    public static void addRequiredWarning(BasicWorksurfaceBracket basicWorksurfaceBracket)
    {
        startTimer(WARNING_ID);
        String invalidText = basicWorksurfaceBracket.getInvalidSupportOptionMessage();
        if (invalidText != null)
            basicWorksurfaceBracket.addWarning(new WarningReason0167(invalidText, invalidText));
        stopTimer(WARNING_ID);
    }
    
    /**
     * Follows the same steps for a worksurface leg.
     */
    public static void addRequiredWarning(BasicWorksurfaceLeg basicWorksurfaceLeg)
    {
        startTimer(WARNING_ID);
        String invalidText = basicWorksurfaceLeg.getInvalidSupportOptionMessage();
        if (invalidText != null)
            basicWorksurfaceLeg.addWarning(new WarningReason0167(invalidText, invalidText));
        stopTimer(WARNING_ID);

    }

}
