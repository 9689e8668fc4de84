/*
 * Records the x, y and z of a Point3fWithUndo as floats when built, and registers with
 * UndoManager, which files it in the current turn only while undo is on. Undoing sets all three
 * back in one set call.
 */
package net.lanmerex.icelib.undo;

import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;

public class UndoPoint3f implements Undoable
{
  private Point3fWithUndo originalPointer;
  private float oldX,oldY,oldZ;

  public UndoPoint3f(Point3fWithUndo originalPointer)
  {
    this.originalPointer = originalPointer;
    oldX = originalPointer.getX();
    oldY = originalPointer.getY();
    oldZ = originalPointer.getZ();
    UndoManager.getInstance(null).addUndoable(this);
  }

  public void doUndoable()
  {
    originalPointer.set(oldX,oldY,oldZ);
  }

  public String toString()
  {
    return originalPointer.getDebugInformation() + "; [OldValue: {"+oldX+","+oldY+", "+oldZ+")]";
  }

  public void cleanup()
  {
    originalPointer.cleanup();
    originalPointer = null;
  }
}
