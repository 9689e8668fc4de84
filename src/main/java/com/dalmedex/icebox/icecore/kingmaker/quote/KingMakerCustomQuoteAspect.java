package com.dalmedex.icebox.icecore.kingmaker.quote;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomizationEditorAspect;
import com.dalmedex.icebox.icecore.kingmaker.layercake.KingMakerCustomQuoteAdapter;

import java.util.List;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icebox.utilities.IceResource;

/**
 * Interface for entities that may be quoted and/or customized using King Maker
 * 
 */

public interface KingMakerCustomQuoteAspect extends IceAspect, KingMakerCustomizationEditorAspect, IceAspectInitialization
{

    /**
     * Returns the unique name of the current custom quote data (Model)
     */
    public abstract String getCustomQuoteUniqueName();
    
    /**
     * Returns the human readable displayable name of the current custom quote data (Model)
     */

    public abstract String getCustomQuoteDisplayName();
    

    /**
     * Makes the custom quote identified by this key and name the current one. What the returned
     * flag means is left to implementations.
     */
    public abstract boolean setCurrentCustomQuote(String customKey, String customQuoteName);
    
    public abstract KingMakerCustomQuoteAdapter getCurrentCustomQuoteAdapter();
    
    public abstract String getDefaultValueForCreatedAttribute(String attributeName, String actualValue);
    
    public abstract String getDefaultDisplayValueForAttribute(String attributeName, String actualValue);

    public abstract boolean canBeReset();
    
    public abstract String getOriginalItemDescription();
    
    public abstract String getOriginalItemName();

    /**
     * The flag selects between the large and the small form of the icon.
     */
    public abstract IceResource getCustomQuoteIcon(boolean large);
    
    public abstract void setCustomQuoteImage(IceResource image);

    public abstract List<String> getEditableQuoteAttributeKeys();
    
    public abstract List<String> getNoQuoteEditableQuoteAttributeKeys();
    
    /**
     * Takes a Vector of entities rather than a single one, so the quantity can depend on several
     * entities at once.
     */
    public abstract int getQuoteQuantity(Vector<EntityObject> entities);

}
