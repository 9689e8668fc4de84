/*
 * Stores a color as text in an undoable string and turns it into an AWT color only when getColor
 * is called. Writes add an undo entry only when the attribute reports itself undoable. The
 * constructor and clone set the value without any undo entry.
 */
package net.lanmerex.icelib.main.attributes;

import java.awt.Color;

import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.StringWithUndo;

public class ColorAttribute extends Attribute {
	
	private  StringWithUndo currentValue = new StringWithUndo();

	/**
	 * @param key
	 */
	public ColorAttribute(String key, String startValue) {
		super(key);
		// The starting value goes in without an undo entry, so creating the attribute is not
		// itself undoable.
		currentValue.setValueWithoutUndoEntry(startValue);
		if (UndoManager.enableDetailDebug) currentValue.setDebugName("A-Color: " + hashCode() + ", " + key + " ; Owned by " + this.getEntityDebugInfo());
	}

	/**
	 * @return String
	 */
	public String getCurrentValue() {
		return currentValue.getValue();
	}

	/**
	 * @param currentValue
	 */
	public void setCurrentValue(String currentValue) {
		if (this.isUndoable())
			this.currentValue.setValue(currentValue);
		else
			this.currentValue.setValueWithoutUndoEntry(currentValue);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getKey() + "=" + getCurrentValue();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// The copy gets a new undo wrapper seeded with the current text, so edits to one attribute
		// do not touch the other.
		ColorAttribute newAtt = 
			new ColorAttribute(getKey(), getCurrentValue());
		return newAtt;
	}
	
	public String getValueAsString() {
		return getCurrentValue();
	}

	public void setCurrentValueAsString(String currentValue)  {
		try {
			setCurrentValue(currentValue);
		} catch (NumberFormatException e) {
			System.err.println("ERROR! [ColorAttribute:setCurrentValueAsString] New value type is invalid");
		}
	}
		

	public String getAttributeType() {
		return "color";
	}

	/**
	 * Parses the value as comma separated red, green and blue components.
	 */
	public Color getColor()
	{
		String value = getValueAsString();
		
		String[] nums = value.split(",");
		// The text must be "r,g,b" with no spaces. For "255,0,128" this gives Color(255,0,128). "
		// 0" makes parseInt throw, fewer than three parts throws ArrayIndexOutOfBoundsException,
		// and components outside 0..255 make Color throw IllegalArgumentException.
		return new Color(Integer.parseInt(nums[0]),Integer.parseInt(nums[1]),Integer.parseInt(nums[2]));
	}
	

}
