/*
 * Attribute holding a boolean in an undo-aware wrapper; each write records an undo entry or not
 * depending on the proxy's undoable flag.
 */
package net.lanmerex.icelib.main.attributes;

import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.BooleanWithUndo;

import org.apache.log4j.Logger;

public class BooleanAttribute extends Attribute 
{
	private static Logger logger = Logger.getLogger( BooleanAttribute.class );
    protected BooleanWithUndo currentValue = new BooleanWithUndo(); 
    
    public BooleanAttribute(String key, String currentSetting) {
        this( key, Boolean.valueOf(currentSetting).booleanValue() );
    }
    
    public BooleanAttribute(String key, boolean currentSetting) {
        super(key);
        // The initial value is set without an undo entry, so creating an attribute adds no undo
        // history.
        currentValue.setValueWithoutUndoEntry(currentSetting);

        if( UndoManager.enableDetailDebug ) {
            // The owner is not set yet at this point, so the owner part of the debug name is
            // empty.
            currentValue.setDebugName("A-Boolean: " +  hashCode() + ", " + key + " ; Owned by " +  getEntityDebugInfo() );
        }
    }
    
    public boolean getCurrentValue() {
        return currentValue.getValue();
    }
    
    public void setCurrentValue(boolean currentSetting) {
        if (isUndoable()) {
            currentValue.setValue(currentSetting);
        }
        else {
            currentValue.setValueWithoutUndoEntry(currentSetting);
        }
    }
    
    public Object clone() {
        return new BooleanAttribute(getKey(), getCurrentValue());
    }

    public String toString() {
    	return getKey() + "=" + getCurrentValue();
    }

    public String getValueAsString() {
        return "" + getCurrentValue();
    }
    
    public void setCurrentValueAsString(String value) {
        try {
            // Boolean.valueOf yields true only for "true" in any letter case; any other text,
            // including null, yields false.
            setCurrentValue(Boolean.valueOf(value));
        }
        catch (NumberFormatException e) {
			logger.error("ERROR! [BooleanAttribute:setCurrentValueAsString] New value type is invalid: " + value);
        }
    }
    
    public String getAttributeType() {
    	return "boolean";
    }
    
    public String getParameterString() {
		// Produces, for example, "bool(true)".
		return "bool(" + getCurrentValue() + ")";
    }
}
