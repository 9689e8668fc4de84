/*
 * Records the x, y and z of a Point3dWithUndo as doubles when built, and registers with
 * UndoManager, which files it in the current turn only while undo is on. Undoing sets all three
 * back in one set call.
 */
package net.lanmerex.icelib.undo;

import net.lanmerex.icelib.undo.iceobjects.Point3dWithUndo;

public class UndoPoint3d implements Undoable
{
  private Point3dWithUndo originalPointer;
  private double oldX,oldY,oldZ;
  
  public UndoPoint3d(Point3dWithUndo originalPointer)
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
