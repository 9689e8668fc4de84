package net.lanmerex.icelib.undo.iceobjects;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.UndoVector;

/**
 * Vector that records an UndoVector before element changes, as UndoManager.isUndoAllowed permits.
 */
public class VectorWithUndo<E> extends Vector<E>
{
	private static final long serialVersionUID = 1L;
	/** The description of the Vector */
	private String debugName;
	/**
	 * This variable stores the lastSavedTurn . If it is the same turn then undo is
	 * not recorded until the time changes. When undo is accomplished the
	 * lastSavedTurn is set to null;
	 */
	private Turn lastSavedTurn = null;
	/**
	 * This boolean controls the printing of the Vector values when
	 * undo is being tested and debugging takes place
	 */
	private boolean printVector = false;

	/**
	 * Each constructor leaves lastSavedTurn null, so UndoManager decides about the first change
	 * from a null turn.
	 */
	public VectorWithUndo()
	{
		super();
	}

	public VectorWithUndo(Collection<E> collection)
	{
		super(collection);
	}

	public VectorWithUndo(int initialCapacity, int capacityIncrement)
	{
		super(initialCapacity, capacityIncrement);
	}

	public VectorWithUndo(int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * Debug description is variable that is set to describe this Vector
	 * @return
	 */
	public String getDebugName()
	{
		return this.debugName;
	}

	/**
	 * Debug description is variable that is set to describe this Vector
	 */
	public void setDebugName(String debugName)
	{
		this.debugName = debugName;
	}

	/**
	 * This function saves the last State of the Vector
	 */
	private void saveForUndo()
	{
		if (UndoManager.isUndoAllowed(lastSavedTurn))
		{
			if (UndoManager.printDebugToConsole)
			{
				printVector = true;
				printValue("OldValue");
				printVector = true;
			} else
			{
				printVector = false;
			}

			// Subclasses can override createUndoTurn to record a different entry;
			// VectorChildrenWithUndo does not.
			createUndoTurn();
			lastSavedTurn = TurnManager.getInstance().getCurrentTurn();
		}
	}

	/**
	 * set the undo information to be saved.
	 */
	protected void createUndoTurn()
	{
		// Called before the change, so the UndoVector is created while this still holds the old
		// elements.
		new UndoVector<>(this);
	}

	/**
	 * This function prints the value of the Vector in terms of the Vector values.
	 */
	private void printValue(String message)
	{
		if (UndoManager.printDebugToConsole && printVector)
		{
			System.out.println((IceBoxApp.getLogTimeStamp() + getDebugInformation()));
			System.out.println(("\t\t" + message));
			E v = null;
			for (E value : this)
			{
				v = value;
				System.out.println("\t\t" + v.hashCode());
			}
		}
		// Always reset, so a "newValue" listing appears only when saveForUndo set the flag in the
		// same call.
		printVector = false;
	}

	/**
	 * This sets the designated vector to this and also will set an undo
	 * historical record in unto
	 * @param newVector The new vector that will replace the current VectorWithUndo
	 */
	public void setVector(Vector<E> newVector)
	{
		// Passing this vector itself leaves it unchanged.
		if (this == newVector)
		{
			return;
		}
		saveForUndo();
		super.clear();
		super.addAll(newVector);
		printValue("newValue");
	}

	/**
	 * Saves the state of the Vector for undo before inserting the element.
	 * @param index
	 * @param element
	 */
	public void add(int index, E element)
	{
		saveForUndo();

		super.add(index, element);
		printValue("newValue");
	}


	public synchronized boolean add(E e)
	{
		saveForUndo();

		boolean result = super.add(e);
		printValue("newValue");
		return result;
	}


	public synchronized boolean addAll(Collection<? extends E> c)
	{
		saveForUndo();

		boolean result = super.addAll(c);
		printValue("newValue");
		return result;
	}


	public synchronized boolean addAll(int index, Collection<? extends E> c)
	{
		saveForUndo();

		boolean result = super.addAll(index, c);
		printValue("newValue");
		return result;
	}


	public synchronized void addElement(E element)
	{
		saveForUndo();

		super.addElement(element);
		printValue("newValue");
	}


	public void clear()
	{
		// An empty vector skips the saveForUndo call here.
		if (!this.isEmpty())
		{
			saveForUndo();
		}
		super.clear();
		printValue("newValue");
	}


	public synchronized void insertElementAt(E element, int index)
	{
		saveForUndo();

		super.insertElementAt(element, index);
		printValue("newValue");
	}

	/**
	 * Saves the state of the Vector for undo before removing the element.
	 * @param o
	 */

	public boolean remove(Object o)
	{
		// Records even when o is absent and nothing changes.
		saveForUndo();

		boolean result = super.remove(o);
		printValue("newValue");
		return result;
	}


	public synchronized boolean removeAll(Collection<?> values)
	{
		// Records even when none of the values are present.
		saveForUndo();

		boolean result = super.removeAll(values);
		printValue("newValue");
		return result;
	}


	public synchronized void removeAllElements()
	{
		saveForUndo();

		super.removeAllElements();
		printValue("newValue");
	}


	public synchronized E remove(int position)
	{
		saveForUndo();

		E result = super.remove(position);
		printValue("newValue");
		return result;
	}


	public synchronized void removeElementAt(int index)
	{
		saveForUndo();

		super.removeElementAt(index);
		printValue("newValue");
	}


	public synchronized boolean removeElement(Object value)
	{
		saveForUndo();

		boolean result = super.removeElement(value);
		printValue("newValue");
		return result;
	}


	protected synchronized void removeRange(int fromIndex, int toIndex)
	{
		saveForUndo();

		super.removeRange(fromIndex, toIndex);
		printValue("newValue");
	}


	public synchronized E set(int index, E element)
	{
		// get throws for an out-of-range index before anything is recorded. An equal replacement
		// records nothing, but null over null still records.
		if ((get(index) == null) || !get(index).equals(element))
		{
			saveForUndo();
		}
		E result = super.set(index, element);
		printValue("newValue");
		return result;
	}


	public synchronized void setElementAt(E value, int index)
	{
		// Same rule as set, with Vector.setElementAt's argument order.
		if ((get(index) != null) && (get(index).equals(value)))
		{

		} else
		{
			saveForUndo();
		}

		super.setElementAt(value, index);
		printValue("newValue");
	}

	public String getDebugInformation()
	{
		// Vector's hashCode is computed from its elements, so the "Ptr" number changes with the
		// contents; an empty vector gives 1.
		return (this.debugName + (" ; " + ("[Ptr @" + hashCode()) + "]"));
	}

	/**
	 * removes live aspects of the VectorWithUndo before its removed from the
	 * memory.
	 */
	public void cleanup()
	{
		// The next change will call isUndoAllowed with a null turn.
		lastSavedTurn = null;
	}

}
