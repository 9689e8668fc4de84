package net.lanmerex.icelib.undo.iceobjects;

import javax.vecmath.Vector3f;

import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.UndoVector3f;

/**
 * Float counterpart of Vector3dWithUndo, without the debug printing.
 */
public class Vector3fWithUndo implements Cloneable
{
	/** Real value of the vector. */
	private final Vector3f realVector3f;
	/**
	 * Vector3f copy of the real Vector3f, handed out to the user.
	 */
	private final Vector3f copyVector3f;
	private String debugName;
	private Turn lastSavedTurn = null;

	public Vector3fWithUndo()
	{
		this(0f, 0f, 0f);
	}

	public Vector3fWithUndo(Vector3f val)
	{
		this(val.x, val.y, val.z);
	}

	public Vector3fWithUndo(Vector3fWithUndo val)
	{
		this(val.realVector3f);
	}

	public Vector3fWithUndo(float x, float y, float z)
	{
		realVector3f = new Vector3f();
		realVector3f.set(x, y, z);
		// A separate instance from realVector3f, so edits to the handed-out copy never reach the
		// getters.
		copyVector3f = new Vector3f();
		copyVector3f.set(x, y, z);
	}

	/**
	 * set the value in a way that it saves old value for undo
	 */
	public void set(float x, float y, float z)
	{
		// Runs before the fields change, so UndoVector3f is created while this still holds the old
		// coordinates.
		saveForUndo(x, y, z);
		realVector3f.set(x, y, z);
		copyVector3f.set(x, y, z);
	}

	private void saveForUndo(float newX, float newY, float newZ)
	{

		if (UndoManager.isUndoAllowed(lastSavedTurn))
		{

			// Setting the same coordinates creates no undo entry and leaves lastSavedTurn
			// unchanged.
			if ((realVector3f.x != newX) || (realVector3f.y != newY) || (realVector3f.z != newZ))
			{
				new UndoVector3f(this);
				lastSavedTurn = TurnManager.getInstance().getCurrentTurn();
			}
		}
	}

	/**
	 * Creates a new Vector3fWithUndo. It Clones this one to the new Vector3fWithUndo
	 */
	public Object clone()
	{
		// The clone has its own vectors, no debugName and a null lastSavedTurn.
		return new Vector3fWithUndo(realVector3f);
	}

	public float getX()
	{
		return realVector3f.x;
	}

	public float getY()
	{
		return realVector3f.y;
	}

	public float getZ()
	{
		return realVector3f.z;
	}

	public Vector3f getRealVector3f()
	{
		// Returns the internal vector itself. Changes made through it record no undo entry and do
		// not update copyVector3f.
		return this.realVector3f;
	}

	/**
	 * 
	 * @return a Vector3f copy of the this
	 */
	public Vector3f getCopyVector3f()
	{
		// Returns the same instance on each call; set overwrites its contents.
		return copyVector3f;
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
		return (this.debugName + (" ; " + ("[Ptr @" + hashCode()) + "]"));
	}

	/**
	 * @return only string elements of the vector
	 */
	public String toString()
	{
		return realVector3f.toString();
	}

	/**
	 * removes live aspects of the Vector3fWithUndo before its removed from the
	 * memory.
	 */
	public void cleanup()
	{
		lastSavedTurn = null;
	}

}
