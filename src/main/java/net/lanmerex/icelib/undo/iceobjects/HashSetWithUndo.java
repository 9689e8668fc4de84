package net.lanmerex.icelib.undo.iceobjects;

import java.util.Collection;
import java.util.HashSet;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoHashSet;
import net.lanmerex.icelib.undo.UndoManager;

import org.apache.log4j.Logger;

/**
 * HashSetWithUndo is derived from the HashSet class. The intent here is to keep the set rules, but to 
 * be able to intercept the various modifying methods so the HashSetWithUndo can collect up the undo turns. 
 *
 * @param <E> The object type that will be handled within this hashset. 
 */
public class HashSetWithUndo <E> extends HashSet<E>
{
	private static Logger logger = Logger.getLogger(HashSetWithUndo.class);
	//Debugging purposes
	private String debugName;
	private boolean printMap;

	/**
	 * Last turn to be saved. Used as a quick reference point to ensure that an undo is only created 
	 * once per turn to stop double saves from occuring. 
	 * 
	 */
	private Turn lastSavedTurn = null;

	public HashSetWithUndo()
	{
		super();
		printMap = false;
	}
	/**
	 * @param arg0
	 */
	public HashSetWithUndo(Collection<? extends E> arg0)
	{
		// HashSet's copy constructor fills the set before this class's field initializers run, so
		// lastSavedTurn ends up null afterwards, whatever the fill did.
		super(arg0);
		printMap = false;
	}
	/**
	 * @param arg0
	 * @param arg1
	 */
	public HashSetWithUndo(int arg0, float arg1)
	{
		super(arg0, arg1);
		printMap = false;
	}
	/**
	 * @param arg0
	 */
	public HashSetWithUndo(int arg0)
	{
		super(arg0);
		printMap = false;
	}
	/**
	 * @return
	 */
	public String getDebugName()
	{
		return debugName;
	}
	
	/**
	 * Returns a nicely formated debug string for this set. Invaluable when messing around in the 
	 * undo code. 
	 * 
	 * @return Debug string.
	 */
	public String getDebugInformation()
	{
		// HashSet's hashCode is the sum of its element hashes, so this number follows the contents
		// and is the same for equal sets.
		return debugName + " ; [Ptr @" + this.hashCode() + "]";
	}
	
	/**
	 * @param debugName
	 */
	public void setDebugName(String debugName)
	{
		this.debugName = debugName;
	}

	/**
	 * Replaces the content of this set with the content of the passed set. 
	 *  
	 * @param newMap
	 */
	public void setHashSet(HashSet newMap)
	{
		// Passing this set itself leaves it unchanged.
		if(this == newMap)
			return;
		saveForUndo();

		// The super calls skip this class's clear and addAll, so no save is made for them here.
		// AbstractCollection.addAll still routes each element through the overridden add.
		super.clear();
		super.addAll(newMap);

		printValue("newValue");
	}

	/**
	 * Will determine if an undo is allowed. If it is allowed, it will save for undo operation using the Collections Undo object. 
	 * 
	 */
	private void saveForUndo()
	{
		if(UndoManager.isUndoAllowed(lastSavedTurn))
		{
			if(UndoManager.printDebugToConsole)
			{
				// Arms printing for the old-value print. printValue clears printMap when it
				// finishes, so it is set again for the caller's "newValue" print.
				printMap = true;
				printValue("OldValue");
				printMap = true;
			}
			else
				printMap = false;

			// Created before any change, so the undo entry is made while the set still holds its
			// old contents.
			new UndoHashSet(this);
			lastSavedTurn = TurnManager.getInstance().getCurrentTurn();
		}
	}

	/**
	 * Will print the data in the set if needed. This is mainly for debugging purposes. 
	 * 
	 */
	private void printValue(String message)
	{
		if(UndoManager.printDebugToConsole && printMap)
		{
			logger.trace(IceBoxApp.getLogTimeStamp() + getDebugInformation());
			logger.trace("\t\t" + message);
			for(Object value : this)
			{
				logger.trace("V: " + value);
			}
		}

		// Cleared on every call, so each arming covers one print only.
		printMap = false;
	}

	/**
	 * Removes all elements, saving for undo if the set is not empty. 
	 */
	public void clear()
	{
		// Clearing an empty set changes nothing, so no entry is made.
		if(!isEmpty())
			saveForUndo();
		super.clear();
		printValue("newValue");
	}

	/**
	 * Adds the value, saving for undo if it is not already contained. 
	 *  
	 * @param value
	 */
	public boolean add(E value)
	{
		// An element already present leaves the set unchanged, so only a new element triggers a
		// save.
		if(!contains(value))
			saveForUndo();
		boolean toReturn = super.add(value);
		printValue("newValue");
		return toReturn;
	}

	/**
	 * Adds the value without creating an undo entry. 
	 *  
	 * @param value
	 */
	protected boolean addWithoutUndo(E value)
	{
		// super.add skips the overridden add and its save.
		return super.add(value);
	}

	/**
	 * Adds all elements of the passed collection. 
	 *  
	 * @param arg0
	 */
	public boolean addAll(Collection<? extends E> arg0)
	{
		if(!this.toString().equals(arg0))
			saveForUndo();
		printValue("newValue");
		return super.addAll(arg0);
	}

	/**
	 * @param value
	 * @return Boolean
	 */
	public boolean remove(Object value)
	{
		// Saves before every removal, even when the value is absent.
		saveForUndo();
		boolean toReturn = super.remove(value);
		printValue("newValue");
		return toReturn;
	}

	public String toString()
	{
		return super.toString();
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
