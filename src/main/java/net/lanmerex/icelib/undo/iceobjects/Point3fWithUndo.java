package net.lanmerex.icelib.undo.iceobjects;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.UndoPoint3f;

/**
 * This is an undoable object to be used to store x, y, z values compatible with Point3f.
 *
 */
public class Point3fWithUndo implements Cloneable
{
	private final Point3f realPoint = new Point3f();
	private final Point3f copyPoint = new Point3f();
	private String debugName;

	/**
	 * Last turn to be saved. Used as a quick reference point to ensure that an undo is only created 
	 * once per turn to stop double saves from occuring. 
	 * 
	 */
	private Turn lastSavedTurn = null;

	/**
	 * Default constructor that creates a 0.0, 0.0, 0.0 point. 
	 * 
	 */
	public Point3fWithUndo()
	{
		this(0.0f, 0.0f, 0.0f);
	}

	/**
	 * Constructor that sets the point to the passed point's x, y, z values. 
	 * 
	 */
	public Point3fWithUndo(Point3f point)
	{
		this(point.x, point.y, point.z);
	}

	/**
	 * Constructor that copies the passed Point3fWithUndo's point values. 
	 */
	public Point3fWithUndo(Point3fWithUndo point)
	{
		// Copies from realPoint, so edits a caller made to the other object's copy point are not
		// carried over.
		this(point.realPoint);
	}

	/**
	 * Constructor utilizing the passed x, y and z float values to set the point. 
	 */
	public Point3fWithUndo(float x, float y, float z)
	{
		realPoint.set(x, y, z);
		copyPoint.set(x, y, z);
	}

	/**
	 * Set the x, y, z of this point based upon the passed values. If the values differ from the current ones, 
	 * the previous x, y, z values are saved for undoing. 
	 */
	public void set(float x, float y, float z)
	{
		// The save comes before the update so the undo entry sees the previous coordinates.
		this.saveForUndo(x, y, z);
		realPoint.set(x, y, z);
		copyPoint.set(x, y, z);
	}

	/**
	 * Will determine if an undo is allowed. If it is allowed, it will save the current x, y, z values in an UndoPoint3f
	 * for undo operation. 
	 * 
	 */
	private void saveForUndo(float x, float y, float z)
	{
		// Exact comparison: NaN never equals itself, so a NaN coordinate always counts as a
		// change, while 0.0f and -0.0f count as equal.
		if(UndoManager.isUndoAllowed(lastSavedTurn) && (realPoint.x != x || realPoint.y != y || realPoint.z != z))
		{
			new UndoPoint3f(this);
			lastSavedTurn = TurnManager.getInstance().getCurrentTurn();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
	{
		// The clone starts with no debug name and no saved turn.
		return new Point3fWithUndo(this.realPoint);
	}

	/**
	 * @return float x
	 */
	public float getX()
	{
		return(this.realPoint.x);
	}

	/**
	 * @return float y
	 */
	public float getY()
	{
		return(this.realPoint.y);
	}

	/**
	 * @return float z
	 */
	public float getZ()
	{
		return(this.realPoint.z);
	}

	public Point3f getCopyPoint()
	{
		// The live internal copy point. Changes made to it are overwritten by the next set and are
		// not recorded for undo.
		return copyPoint;
	}

	/**
	 * @return a new copy of the copy point
	 */
	public Point3f getClonedCopyPoint()
	{
		// A fresh Point3f, so the caller may change it without touching this object.
		return new Point3f(copyPoint);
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
	 * Returns a nicely formated debug string for the point. Invaluable when messing around in the 
	 * undo code. 
	 * 
	 * @return Debug string.
	 */
	public String getDebugInformation()
	{
		return debugName + " ; [Ptr @" + this.hashCode() + "]";
	}

	/**
	 * @return The point as a string.
	 */
	public String toString()
	{
		return this.realPoint.toString();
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
