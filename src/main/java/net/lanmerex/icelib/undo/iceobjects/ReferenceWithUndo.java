package net.lanmerex.icelib.undo.iceobjects;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.UndoReference;

/**
 * This is an undoable object to be used by any part of a project to provide undo capabilities to a simple reference. Can 
 * be used to track swapping out (entire objects or null pointers...etc). 
 *
 */
public class ReferenceWithUndo <T>
{
	private T object = null;
	private String debugName;

	/**
	 * Last turn to be saved. Used as a quick reference point to ensure that an undo is only created 
	 * once per turn to stop double saves from occuring. 
	 * 
	 */
	private Turn lastSavedTurn = null;
	

	/**
	 * Default constructor that creates a null reference. 
	 * 
	 */
	public ReferenceWithUndo()
	{
		object = null;
	}

	/**
	 * Constructor that sets the value to the passed reference. 
	 */
	public ReferenceWithUndo(T object)
	{                                                      
		this.object = object;
	}

	/**
	 * Constructor that copies the reference of the passed ReferenceWithUndo. 
	 */
	public ReferenceWithUndo(ReferenceWithUndo<T> referenceObject)
	{                                                      
		// Only the reference is copied; both objects point to the same referenced object.
		this(referenceObject.object);
	}

	/**
	 * Set this reference to the value passed. This is a pass through and no undo information is tracked. 
	 * 
	 */
	public void setValueWithoutUndoEntry(T object)
	{
		// Leaves lastSavedTurn untouched.
		this.object = object;
	}

	/**
	 * Set this reference to the value passed and create an undo entry for it. Will compare the internal reference with the past 
	 * reference and test if changed. If not, no undo entry is created. 
	 * 
	 */
	public void setValue(T object)
	{
		// The save runs first so the undo entry is made while the old reference is still held.
		this.saveForUndo(object);
		this.object = object;
	}


	/**
	 * Will determine if an undo is allowed. If it is allowed, it will save the reference in a UndoReference
	 * for undo operation. 
	 * 
	 */
	private void saveForUndo(T newValue)
	{
		if(UndoManager.isUndoAllowed(lastSavedTurn))
		{
			// The debug line prints even when the reference is unchanged and no entry follows.
			if(UndoManager.printDebugToConsole)
				System.out.println(IceBoxApp.getLogTimeStamp() + getDebugInformation() + "; [ OldV: " + this.object + "; newV: " + newValue + "]");
			// Identity comparison: an equal but distinct object still creates an entry, and null
			// replaced by null creates none.
			if(this.object != newValue)
			{
				new UndoReference<T>(this);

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
		// The clone refers to the same object and starts with no debug name or saved turn.
		return new ReferenceWithUndo<T>(this.object);
	}

	/**
	 * @return T object
	 */
	public T getValue()
	{
		return(this.object);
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
	 * Returns a nicely formated debug string for the reference. Invaluable when messing around in the 
	 * undo code. 
	 * 
	 * @return Debug string.
	 */
	public String getDebugInformation()
	{                                       
		return debugName + " ; [Ptr @" + this.hashCode() + "]";
	}

	/**
	 * @return The referenced object as a string, or "null" when no object is referenced.
	 */
	public String toString()
	{
		return String.valueOf(this.object);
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
