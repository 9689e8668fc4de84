/*
 * Holds an int in an undoable wrapper and records undo entries only while the attribute is
 * undoable. Text input goes through Integer.parseInt. The String constructor lets
 * NumberFormatException escape, while setCurrentValueAsString logs it and keeps the old value.
 */
package net.lanmerex.icelib.main.attributes;

import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.IntWithUndo;

import org.apache.log4j.Logger;

public class IntegerAttribute extends Attribute {

	private IntWithUndo currentValue = new IntWithUndo();
	private static Logger logger = Logger.getLogger(IntegerAttribute.class);
	

	public IntegerAttribute(String key, int value) {
		super(key);
		currentValue.setValueWithoutUndoEntry(value);
		// The debug name is built only while detailed undo debugging is on, so no string is built
		// otherwise.
		if (UndoManager.enableDetailDebug) currentValue.setDebugName("A-Int: " + hashCode() + ", " + key + " ; Owned by " + this.getEntityDebugInfo());
	}

	/**
	 * Constructs a new IntegerAttribute with a name and String value.
	 */
	public IntegerAttribute(String key, String value) {
		this(key, Integer.parseInt(value));
	}

	/**
	 * Gets the IntegerAttribute's int value
	 * 
	 * @return int
	 */
	public int getCurrentValue() {
		return currentValue.getValue();
	}


	public void setCurrentValue(int currentValue) {
		// When the attribute is not undoable, the value changes without leaving an entry to
		// revert.
		if (this.isUndoable())
			this.currentValue.setValue( currentValue);
			
		else
			this.currentValue.setValueWithoutUndoEntry( currentValue);
			
	}

	/*
	 * @see java.lang.Object#clone()
	 * @return Object
	 */
	public Object clone() {
		return new IntegerAttribute(getKey(), getCurrentValue());
	}

	public String getValueAsString() {
		return "" + getCurrentValue();
	}

	public void setCurrentValueAsString(String currentValue) {
		try {
			// Input such as "3.5" or " 7" fails to parse. The key and the text are logged, and the
			// previous value stays.
			setCurrentValue(Integer.parseInt(currentValue));
		} catch (NumberFormatException e) {
			logger.error("ERROR! [IntegerAttribute:setCurrentValueAsString] New value type is invalid. (Key: "
					+ this.getKey() + ", New Value: " + currentValue  + ")", e);

		}
	}

	public String getAttributeType() {
		return "numeric without decimals";
	}

	/*
	 * Gets the parameter String
	 * 
	 * @see net.lanmerex.icelib.main.attributes.Attribute#getParameterString()
	 * @return String
	 */
	public String getParameterString() {
		// A value of 42 gives "int(42)".
		return "int(" + getCurrentValue() + ")";
	}

}
