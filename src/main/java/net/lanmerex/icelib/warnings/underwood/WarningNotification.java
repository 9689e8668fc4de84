/*
 * A WarningReason whose level, number and name all come from an optional WarningDefinition, with
 * the display name and description set as legacy descriptions. When the definition is null, each
 * accessor returns a fixed fallback instead.
 */
package net.lanmerex.icelib.warnings.underwood;

import java.io.Serializable;

import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;

public class WarningNotification extends WarningReason implements Serializable
{
    private static final long serialVersionUID = 650309368396468336L;

    /**
     * Transient, so a deserialized instance has no definition and falls back to UNDEFINED, 0 and
     * null.
     */
    private transient WarningDefinition definition = null;
    
    public WarningNotification(WarningDefinition definition, String displayName, String description)
    {
        this.definition = definition;
        setLegacyDescriptions(displayName, description);
    }

    @Override
    public WarningLevel getWarningLevel()
    {
        // A null definition yields UNDEFINED rather than failing.
        if(definition == null)
        {
            return UNDEFINED;
        }
        
        return definition.getWarningLevel();
    }

    @Override
    public int getWarningNumber()
    {
        // Without a definition the number and name are the WarningDefinition defaults, 0 and null.
        if(definition == null)
        {
            return 0;
        }
        
        return definition.getWarningNumber();
    }
    
    @Override
    protected String getWarningName()
    {
        if(definition == null)
        {
            return null;
        }
        
        return definition.getWarningName();
    }
}
