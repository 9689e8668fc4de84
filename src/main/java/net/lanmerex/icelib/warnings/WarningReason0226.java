/*
 * Warns about flipped catalog parts. When the entity is a BasicCatalogPart whose isFlipped() is
 * true, the warning text joins the flipped message, the SKU and a reminder to check the part
 * number; any other entity adds nothing.
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

public class WarningReason0226 extends WarningReason {
    
    private static String desc = "Part has been flipped!";
    /**
     * The leading newline and tabs place the reminder on indented lines after the SKU in the
     * warning text.
     */
    private static String desc2 = "\n\tPlease make sure the part number is correct.\n\tChanges "
                                          + "you made may require replacement of this part.";
    private final static int WARNING_ID = 226;
    
    private WarningReason0226(String l_Description) {
        super(l_Description, l_Description);
        // Quote visibility is set to false for every instance of this warning.
        setQuoteVisible(false);
    }
    
    @Override
    public WarningLevel getWarningLevel() {
        return UNDEFINED;
    }
    
    @Override
    public int getWarningNumber() {
        return WARNING_ID;
    }
    
    @Override
    protected String getWarningName() {
        return desc;
    }
    
    public static void addRequiredWarning(TypeableEntity l_te) {
        startTimer(WARNING_ID);
        
        if (l_te instanceof BasicCatalogPart) {
            BasicCatalogPart l_bcp = ((BasicCatalogPart) l_te);
            
            if (l_bcp.isFlipped()) {
                l_te.addWarning(new WarningReason0226(desc + " : " + l_te.getSKU() + desc2));
            }
        }
        
        stopTimer(WARNING_ID);
    }
}
