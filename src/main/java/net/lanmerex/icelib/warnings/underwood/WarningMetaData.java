/*
 * Holds the per-warning state that is kept between sessions: the warning number and plugin that
 * identify it, whether it is hidden, and a free-text note. The class is a plain serializable bean
 * with one getter and one setter for each field.
 */
package net.lanmerex.icelib.warnings.underwood;

import java.io.Serializable;

/**
 * The meta data object containing all the persistent warning properties regarding number, plugin host, display state (hidden
 * or not), note (Triclops) etc.
 * 
 */
public class WarningMetaData implements Serializable
{
    /**
     * A fixed serial id keeps stored instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -3316746795694071236L;
    
    /**
     * These number and plugin defaults are always overwritten by the only constructor. Only
     * isHidden and note start from their initial values.
     */
    protected int warningNumber = -1;
    protected String plugin = "Unspecified";
    protected boolean isHidden = false;
    protected String note = "";
    
    public WarningMetaData(int warningNumber, String plugin)
    {
        this.warningNumber = warningNumber;
        this.plugin = plugin;
    }
    
    public int getWarningNumber()
    {
        return warningNumber;
    }
    
    public void setWarningNumber(int warningNumber)
    {
        this.warningNumber = warningNumber;
    }
    
    public String getPlugin()
    {
        return plugin;
    }
    
    public void setPlugin(String plugin)
    {
        this.plugin = plugin;
    }
    
    public boolean isHidden()
    {
        return isHidden;
    }
    
    public void setHidden(boolean isHidden)
    {
        this.isHidden = isHidden;
    }
    
    public String getNote()
    {
        return note;
    }
    
    public void setNote(String note)
    {
        this.note = note;
    }
}
