package net.lanmerex.icelib.undo.iceobjects;

import javax.vecmath.Vector3d;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.UndoVector3d;

/**
 * Wraps a Vector3d and records an UndoVector3d before it is set to different coordinates.
 */
public class Vector3dWithUndo implements Cloneable
{
	/** Real value of the vector. User does not have direct access to this vector */
	private final Vector3d realVector3d;
	/**
	 * Vector3d copy of the real Vector3d, handed out to the user.
	 */
	private final Vector3d copyVector3d;
	private String debugName;
	private Turn lastSavedTurn = null;

	public Vector3dWithUndo()
	{
		this(0, 0, 0);
	}

	public Vector3dWithUndo(Vector3d val)
	{
		// Only the coordinates are copied; val itself is not kept.
		this(val.x, val.y, val.z);
	}

	public Vector3dWithUndo(Vector3dWithUndo val)
	{
		this(val.realVector3d);
	}

	public Vector3dWithUndo(double x, double y, double z)
	{
		realVector3d = new Vector3d();
		realVector3d.set(x, y, z);
		// A separate instance from realVector3d, so edits made to the handed-out copy never reach
		// the getters.
		copyVector3d = new Vector3d();
		copyVector3d.set(x, y, z);
	}

	/**
	 * set the value in a way that it saves old value for undo
	 */
	public void set(double x, double y, double z)
	{
		// Runs before the fields change, so UndoVector3d is created while this still holds the old
		// coordinates.
		saveForUndo(x, y, z);
		realVector3d.set(x, y, z);
		copyVector3d.set(x, y, z);
	}

	private void saveForUndo(double newX, double newY, double newZ)
	{

		if (UndoManager.isUndoAllowed(lastSavedTurn))
		{
			// Printed whenever recording is allowed, even when the new coordinates equal the old
			// ones.
			if (UndoManager.printDebugToConsole)
				System.out.println(IceBoxApp.getLogTimeStamp() + getDebugInformation() + "; " + "[ "
						+ "OldV: " + realVector3d + "; " + "newV: (" + newX + ", " + newY
						+ "," + newZ + ")]");
			// Setting the same coordinates creates no undo entry and leaves lastSavedTurn
			// unchanged.
			if ((realVector3d.x != newX) || (realVector3d.y != newY) || (realVector3d.z != newZ))
			{
				new UndoVector3d(this);
				lastSavedTurn = TurnManager.getInstance().getCurrentTurn();
			}
		}
	}

	/**
	 * Creates a new Vector3dWithUndo. It Clones this one to the new Vector3dWithUndo
	 */
	public Object clone()
	{
		// The clone has its own vectors, no debugName and a null lastSavedTurn.
		return new Vector3dWithUndo(realVector3d);
	}

	public double getX()
	{
		return realVector3d.x;
	}

	public double getY()
	{
		return realVector3d.y;
	}

	public double getZ()
	{
		return realVector3d.z;
	}

	/**
	 * 
	 * @return a Vector3d copy of the this
	 */
	public Vector3d getCopyVector3d()
	{
		// Returns the same instance on each call; set overwrites its contents.
		return copyVector3d;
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
	 * @return additional description of the Vectory. This will print out the debug
	 *         name and the hashcode.
	 */
	public String getDebugInformation()
	{
		// This class does not override hashCode, so the "Ptr" number is the identity hash.
		return (this.debugName + (" ; " + ("[Ptr @" + hashCode()) + "]"));
	}

	/**
	 * @return only string elements of the vector
	 */
	public String toString()
	{
		return realVector3d.toString();
	}

	/**
	 * removes live aspects of the Vector3dWithUndo before its removed from the
	 * memory.
	 */
	public void cleanup()
	{

		lastSavedTurn = null;
	}

}
