package net.lanmerex.icelib.undo.iceobjects;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoLong;
import net.lanmerex.icelib.undo.UndoManager;

/**
 * This is an undoable object to be used by any part of a project to provide undo capabilities to a simple long value. 
 *
 */
public class LongWithUndo implements Cloneable
{
	private long realValue = 0;
	private String debugName;

	/**
	 * Last turn to be saved. Used as a quick reference point to ensure that an undo is only created 
	 * once per turn to stop double saves from occuring. 
	 * 
	 */
	private Turn lastSavedTurn = null;

	/**
	 * Default constructor that creates a 0 value. 
	 * 
	 */
	public LongWithUndo()
	{
		this(0);
	}

	/**
	 * Constructor that sets the value to the passed long. 
	 */
	public LongWithUndo(long longValue)
	{                                                      
		this.realValue = longValue;
	}

	/**
	 * Constructor that clones the passed LongWithUndo. 
	 */
	public LongWithUndo(LongWithUndo longObject)
	{                                                      
		// Copies only the value. The debug name and the last saved turn start out null.
		this(longObject.realValue);
	}

	/**
	 * Set this numeric value to the value passed. This is a pass through and no undo information is tracked. 
	 * 
	 */
	public void setValueWithoutUndoEntry(long value)
	{
		// Leaves lastSavedTurn untouched.
		this.realValue = value;
	}

	/**
	 * Set this numeric value to the value passed and create an undo entry for it. Will compare the internal value with the past 
	 * value and test if changed. If not, no undo entry is created. 
	 * 
	 */
	public void setValue(long value)
	{
		// The save runs first so the undo entry is made while realValue still holds the old value.
		this.saveForUndo(value);
		this.realValue = value;
	}

	/**
	 * Will determine if an undo is allowed. If it is allowed, it will save the current value in an UndoLong
	 * for undo operation. 
	 * 
	 */
	private void saveForUndo(long newValue)
	{
		if(UndoManager.isUndoAllowed(lastSavedTurn))
		{
			// The debug line prints even when the value is unchanged and no entry follows.
			if(UndoManager.printDebugToConsole)
				System.out.println(IceBoxApp.getLogTimeStamp() + getDebugInformation() + "; [ OldV: " + realValue + "; newV: " + newValue + "]");
			// Equal values make no entry and leave lastSavedTurn at its earlier value.
			if(this.realValue != newValue)
			{
				new UndoLong(this);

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
		return new LongWithUndo(this.realValue);
	}

	/**
	 * @return long value
	 */
	public long getValue()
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
	 * Returns a nicely formated debug string for the long value. Invaluable when messing around in the 
	 * undo code. 
	 * 
	 * @return Debug string.
	 */
	public String getDebugInformation()
	{
		// Object's identity hash, so this tells apart instances holding the same value.
		return debugName + " ; [Ptr @" + this.hashCode() + "]";
	}

	/**
	 * @return The long value as a string.
	 */
	public String toString()
	{
		return this.realValue + "";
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
