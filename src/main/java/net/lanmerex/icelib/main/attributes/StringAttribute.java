/*
 * Keeps a string value in a StringWithUndo; a change makes an undo entry only when the attribute
 * is undoable.
 */
package net.lanmerex.icelib.main.attributes;

import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.StringWithUndo;

import org.apache.log4j.Logger;

public class StringAttribute extends Attribute {
	private final static Logger logger = Logger.getLogger(StringAttribute.class);
	
	private StringWithUndo currentValue = new StringWithUndo();
	
	public StringAttribute(String key, String value) {
		super(key);
		// The initial value is set without an undo entry, so building an attribute adds nothing to
		// the undo history.
		currentValue.setValueWithoutUndoEntry(value);
		// The debug name is set only when detailed undo debugging is on; it includes this object's
		// hash code and the owning entity's debug info.
		if (UndoManager.enableDetailDebug) {
			currentValue.setDebugName("A-String: " + hashCode() + ", " + key + " ; Owned by " + getEntityDebugInfo());
		}
	}

	public String getCurrentValue() {
		return currentValue.getValue();
	}

	public void setCurrentValue(String v) {
		// isUndoable decides between a recorded change and a silent one.
		if (this.isUndoable()) {
			currentValue.setValue(v);
		} else {
			currentValue.setValueWithoutUndoEntry(v);
		}
	}
	
	@Override
	public Object clone() {
		// The clone gets a fresh StringWithUndo holding the same key and value, without the old
		// undo history object.
		return new StringAttribute(getKey(), getCurrentValue());
	}
	
	@Override
	public String getValueAsString() {
		return getCurrentValue();
	}
	
	@Override
	public void setCurrentValueAsString(String newValue) {
		// Any exception from the set is printed to stdout and logged, not rethrown.
		try {
			setCurrentValue(newValue);
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(StringAttribute.java,82)["+e.getClass()+"]: "+e.getMessage());
			logger.error("ERROR! [StringAttribute:setCurrentValueAsString] New value type is invalid", e);
		}
	}
	
	public String getAttributeType() {
		return "alpha-numeric value";
	}	
}
