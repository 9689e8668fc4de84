package net.lanmerex.icelib.undo.iceobjects;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.UndoTreeMap;

import org.apache.log4j.Logger;

/**
 * This treemap performs as a tree map without undo. In addition it also supports undo depending on the
 * UndoManager.isUndoAllowed() function
 */
public class TreeMapWithUndo<K, V> extends TreeMap<K, V>
{
	private static Logger logger = Logger.getLogger(
			TreeMapWithUndo.class);
	/** The description of the TreeMap */
	private String debugName;
	/**
	 * This variable stores the lastSavedTurn . If it is the same turn then undo is
	 * not recorded until the time changes. When undo is accomplished the
	 * lastSavedTurn is set to null;
	 */
	private Turn lastSavedTurn = null;
	/**
	 * This boolean controls the printing of the map for keys and values when
	 * undo is being tested and debugging takes place
	 */
	private boolean printMap = false;

	/**
	 * Each constructor leaves lastSavedTurn null, so UndoManager decides about the first change to
	 * a new map from a null turn.
	 */
	public TreeMapWithUndo(Comparator<? super K> comparator)
	{
		super(comparator);
	}

	public TreeMapWithUndo()
	{
		super();
	}

	public TreeMapWithUndo(Map<? extends K, ? extends V> map)
	{
		super(map);
	}

	/**
	 * Debug description is variable that is set to describe this TreeMap
	 * @return
	 */
	public String getDebugName()
	{
		return this.debugName;
	}

	/**
	 * Debug description is variable that is set to describe this TreeMap
	 */
	public void setDebugName(String debugName)
	{
		this.debugName = debugName;
	}



	public void setTreeMap(TreeMap<K, V> newTreeMap)
	{
		// Passing this map itself leaves it unchanged.
		if (this == newTreeMap)
		{
			return;
		}
		saveForUndo();
		// TreeMap's own clear is called here so the overridden clear does not save or print a
		// second time.
		super.clear();
		super.putAll(newTreeMap);
		printValue("newValue");
	}


	/**
	 * This function saves the last State of the map
	 */
	private void saveForUndo()
	{
		// UndoManager decides from lastSavedTurn whether to record. After a record, lastSavedTurn
		// holds the current turn.
		if (UndoManager.isUndoAllowed(this.lastSavedTurn))
		{
			if (UndoManager.printDebugToConsole)
			{
				printMap = true;
				printValue("OldValue");
				printMap = true;
			} else
			{
				printMap = false;
			}

			// Runs before the caller changes the map, so the UndoTreeMap is created while this
			// still holds the old entries.
			new UndoTreeMap(this);
			this.lastSavedTurn = TurnManager.getInstance().getCurrentTurn();
		}
	}

	/**
	 * This function prints the value of the map in terms of the map keys.
	 */
	private void printValue(String message)
	{
		if (UndoManager.printDebugToConsole && printMap)
		{
			logger.trace(
					(IceBoxApp.getLogTimeStamp() + getDebugInformation()));
			logger.trace(("\t\t" + message));
			V v = null;
			for (K key : keySet())
			{
				v = get(key);
				logger.trace((("\t\t K: " + key) + ("; V: " + v)));
			}
		}
		// Always reset, so a "newValue" trace after a change appears only when saveForUndo set the
		// flag in the same call.
		printMap = false;
	}

	/**
	 * If we call the clear function we will keep a reference to the older
	 * map of this object.
	 */
	@Override
	public void clear()
	{
		// An empty map is cleared without an undo entry.
		if (!this.isEmpty())
		{

			saveForUndo();
		}
		super.clear();
		printValue("newValue");
	}

	/**
	 * Saves the state of the map for undo unless the same value is already
	 * stored under the key.
	 * @param key
	 * @param value
	 * @return
	 */
	public V put(K key, V value)
	{
		// Check if the new value is a different object than the old value
		if ((this.get(key) == null) || (this.get(key) != value))
		{
			// Skipped only when the key already maps to this very object. An equal but distinct
			// value, or a null mapping, still records.
			saveForUndo();
		}

		Object result = super.put(key, value);
		printValue("newValue");
		return (V) result;
	}

	protected Object putWithoutUndo(K key, V value)
	{
		return super.put(key, value);
	}

	/**
	 * Saves the state of the map for undo
	 * @param map
	 */
	public void putAll(Map<? extends K, ? extends V> map)
	{
		if (!this.toString().equals(map))
		{
			saveForUndo();
		}

		super.putAll(map);
		printValue("newValue");
	}

	/**
	 * Saves the state of the map for undo
	 * @param key
	 */
	public V remove(Object key)
	{
		// Records even when the key is absent and nothing is removed.
		saveForUndo();
		Object result = super.remove(key);
		printValue("newValue");
		return (V) result;
	}

	public String getDebugInformation()
	{
		// TreeMap's hashCode is computed from its entries, so the "Ptr" number changes with the
		// contents; an empty map gives 0.
		return (this.debugName + (" ; " + ("[Ptr @" + hashCode()) + "]"));
	}

	public String toString()
	{
		return super.toString();
	}

	/**
	 * removes live aspects of the treeMapWithUndo befor its removed from the
	 * memory.
	 */
	public void cleanup()
	{
		// The next change will call isUndoAllowed with a null turn.
		this.lastSavedTurn = null;
	}

}
