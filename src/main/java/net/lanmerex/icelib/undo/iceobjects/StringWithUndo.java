package net.lanmerex.icelib.undo.iceobjects;

import java.util.Objects;

import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.UndoString;

/**
 * This is an undoable object to be used by any part of a project to provide undo capabilities to a simple String value. 
 *
 */
public class StringWithUndo implements Cloneable
{
	private String realValue = "";
	private String debugName;

	/**
	 * Last turn to be saved. Used as a quick reference point to ensure that an undo is only created 
	 * once per turn to stop double saves from occuring. 
	 * 
	 */
	private Turn lastSavedTurn = null;

	/**
	 * Default constructor that creates a blank "" value. 
	 * 
	 */
	public StringWithUndo()
	{
		this("");
	}

	/**
	 * Constructor that sets the value to the passed string. 
	 */
	public StringWithUndo(String stringValue)
	{                                                      
		// Null is accepted here; setValue compares against it safely when undo is allowed.
		this.realValue = stringValue;
	}

	/**
	 * Constructor that clones the passed StringWithUndo. 
	 */
	public StringWithUndo(StringWithUndo stringObject)
	{                                                      
		this(stringObject.realValue);
	}

	/**
	 * Set this string value to the value passed. This is a pass through and no undo information is tracked. 
	 * 
	 */
	public void setValueWithoutUndoEntry(String value)
	{
		// Leaves lastSavedTurn untouched.
		this.realValue = value;
	}

	/**
	 * Set this string value to the value passed and create an undo entry for it. Will compare the internal value with the past 
	 * value and test if changed. If not, no undo entry is created. 
	 * 
	 */
	public void setValue(String value)
	{
		// The save runs first so the undo entry is made while realValue still holds the old text.
		this.saveForUndo(value);
		this.realValue = value;
	}


	/**
	 * Will determine if an undo is allowed. If it is allowed, it will save the current text string in a UndoString
	 * for undo operation. 
	 * 
	 */
	private void saveForUndo(String newValue)
	{
		if(UndoManager.isUndoAllowed(lastSavedTurn))
		{
			// Compares content, not identity, so an equal string from elsewhere makes no entry. A
			// null new value counts as a change unless the current value is null too.
			if(!Objects.equals(this.realValue, newValue))
			{
				new UndoString(this);

				lastSavedTurn = TurnManager.getInstance().getCurrentTurn();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
	{
		// The clone gets no debug name and a null last saved turn.
		return new StringWithUndo(this.realValue);
	}

	/**
	 * @return String value
	 */
	public String getValue()
	{
		return(this.realValue);
	}

	/**
	 * @return String
	 */
	public String getDebugName()
	{
		return debugName;
	}
	/**
	 * @param debugName
	 */
	public void setDebugName(String debugName)
	{
		this.debugName = debugName;
	}

	/**
	 * Returns a nicely formated debug string for the string value. Invaluable when messing around in the 
	 * undo code. 
	 * 
	 * @return Debug string.
	 */
	public String getDebugInformation()
	{
		return debugName + " ; [Ptr @" + this.hashCode() + "]";
	}

	/**
	 * @return The string value.
	 */
	public String toString()
	{
		// Returns null when the value was set to null.
		return this.realValue;
	}
	
	/**
	 * Will invalidate the internal last saved turn reference. This is primarily used by the turn class when a stale 
	 * ward is being cleaned. 
	 */
	public void cleanup()
	{
		lastSavedTurn = null;
	}
}
