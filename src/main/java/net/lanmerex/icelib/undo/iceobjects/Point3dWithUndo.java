package net.lanmerex.icelib.undo.iceobjects;

import javax.vecmath.Point3d;

import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.UndoPoint3d;

/**
 * This is an undoable object to be used to store x, y, z values compatible with Point3d.
 *
 */
public class Point3dWithUndo implements Cloneable
{
	/**
	 * copyPoint mirrors realPoint after every constructor and set call. It is what getCopyPoint
	 * hands out, so callers never hold realPoint.
	 */
	private final Point3d realPoint = new Point3d();
	private final Point3d copyPoint = new Point3d();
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
	public Point3dWithUndo()
	{
		this(0.0, 0.0, 0.0);
	}

	/**
	 * Constructor that sets the point to the passed point's x, y, z values. 
	 * 
	 */
	public Point3dWithUndo(Point3d point)
	{
		this(point.x, point.y, point.z);
	}

	/**
	 * Constructor that copies the passed Point3dWithUndo's point values. 
	 */
	public Point3dWithUndo(Point3dWithUndo point)
	{
		// Copies from realPoint, so edits a caller made to the other object's copy point are not
		// carried over.
		this(point.realPoint);
	}

	/**
	 * Constructor utilizing the passed x, y and z double values to set the point. 
	 */
	public Point3dWithUndo(double x, double y, double z)
	{
		realPoint.set(x, y, z);
		copyPoint.set(x, y, z);
	}

	/**
	 * Set the x, y, z of this point based upon the passed values. If the values differ from the current ones, 
	 * the previous x, y, z values are saved for undoing. 
	 */
	public void set(double x, double y, double z)
	{
		// The save comes before the update so the undo entry sees the previous coordinates.
		this.saveForUndo(x, y, z);
		realPoint.set(x, y, z);
		copyPoint.set(x, y, z);
	}

	/**
	 * Will determine if an undo is allowed. If it is allowed, it will save the current x, y, z values in an UndoPoint3d
	 * for undo operation. 
	 * 
	 */
	private void saveForUndo(double x, double y, double z)
	{
		// Exact comparison: NaN never equals itself, so a NaN coordinate always counts as a
		// change, while 0.0 and -0.0 count as equal.
		if(UndoManager.isUndoAllowed(lastSavedTurn) && (realPoint.x != x || realPoint.y != y || realPoint.z != z))
		{
			new UndoPoint3d(this);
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
		return new Point3dWithUndo(this.realPoint);
	}

	/**
	 * @return double x
	 */
	public double getX()
	{
		return(this.realPoint.x);
	}

	/**
	 * @return double y
	 */
	public double getY()
	{
		return(this.realPoint.y);
	}

	/**
	 * @return double z
	 */
	public double getZ()
	{
		return(this.realPoint.z);
	}

	public Point3d getCopyPoint()
	{
		// The live internal copy point. Changes made to it are overwritten by the next set and are
		// not recorded for undo.
		return copyPoint;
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
