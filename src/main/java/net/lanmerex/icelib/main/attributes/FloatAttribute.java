package net.lanmerex.icelib.main.attributes;

import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.FloatWithUndo;

import org.apache.log4j.Logger;

public class FloatAttribute extends Attribute {

private static Logger logger = Logger.getLogger(FloatAttribute.class);

    private FloatWithUndo currentValue = new FloatWithUndo();

    /**
     * Constructs a new FloatAttribute with a name and value.
     */
    public FloatAttribute(final String key, final float value) {
        super(key);
        // Set without an undo entry, so creating the attribute does not add to the undo history.
        currentValue.setValueWithoutUndoEntry(value);
        // The debug name is only built when detail debugging is on, so the hash code and entity
        // info are not computed otherwise.
        if (UndoManager.enableDetailDebug) {
            currentValue.setDebugName("A-Float: " + hashCode() + ", " + key + " ; Owned by " + getEntityDebugInfo());
        }
    }

    /**
     * Constructs a new FloatAttribute with a name and String value.
     */
    public FloatAttribute(final String key, String value) {
        // NumberFormatException from bad text reaches the caller and no attribute is built.
        this(key, Float.parseFloat(value) );
    }

    /**
     * Gets the FloatAttribute's float value
     * 
     * @return float
     */
    public float getCurrentValue() {
        return currentValue.getValue();
    }

    /**
     * Sets the FloatAttribute's value to a float with undo support
     */
    public void setCurrentValue(float currentValue) {
        // An undo entry is recorded only when the attribute is undoable. Otherwise the value
        // changes silently.
        if (isUndoable())
            this.currentValue.setValue(currentValue);
        else 
            this.currentValue.setValueWithoutUndoEntry(currentValue);
    }

    /*
     * @see java.lang.Object#clone()
     * @return Object
     */
    public Object clone() {
        // The copy takes only the key and the current value.
        return new FloatAttribute(getKey(), getCurrentValue());
    }

	/**
     * method getValueAsString
     * 
     * @return String
     */
    public String getValueAsString() {
        // Uses Float's default text form, for example 2.5f gives "2.5" and 1.0E7f gives "1.0E7".
        return "" + getCurrentValue();
    }

    /**
     * Sets the new FloatAttribute value
     * 
     * @param String
     */
    public void setCurrentValueAsString(String currentValue) {
        try {
            // Non-numeric text is logged and the value is left unchanged. A null string is not a
            // NumberFormatException, so it is not caught here.
            setCurrentValue(Float.parseFloat(currentValue));
        } catch (NumberFormatException e) {
            logger.error("ERROR! [FloatAttribute:setCurrentValueAsString] New value '" + currentValue + "'  is invalid");
        }
    }

    /**
     * Gets the correct attribute value information for text field user editing.
     * (No rounding issues)
     * 
     * @return String
     */
    public String getUserValueAsString() {
        return "" + getCurrentValue();
    }

    /**
     * Method getAttributeType
     * 
     * @return String
     */
    public String getAttributeType() {
        return "numeric";
    }

    /**
     * Gets the parameter String
     * 
     * @see net.lanmerex.icelib.main.attributes.Attribute#getParameterString()
     * @return String
     */
    public String getParameterString() {
        // For example a value of 2.5 gives "float(2.5)".
        return "float(" + getCurrentValue() + ")";
    }

}
