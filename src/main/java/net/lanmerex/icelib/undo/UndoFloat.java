/*
 * Records the float a FloatWithUndo holds when built, and registers for the current turn while
 * undo is on. Undoing writes it back.
 */
package net.lanmerex.icelib.undo;

import net.lanmerex.icelib.undo.iceobjects.FloatWithUndo;

public class UndoFloat implements Undoable
{
  private FloatWithUndo originalPointer;
  private float oldValue;
  
  public UndoFloat(FloatWithUndo originalPointer)
  {
    this.originalPointer = originalPointer;
    oldValue = originalPointer.getValue();
    UndoManager.getInstance(null).addUndoable(this);
  }
  
  public void doUndoable()
  {
    originalPointer.setValue(oldValue);
  }

  public String toString()
  {
    return originalPointer.getDebugInformation() + " ; [OldValue: " + oldValue + "]";
  }
  
  public void cleanup()
  {
    // After this, the pointer is null, so doUndoable and toString must not run again.
    originalPointer.cleanup();
    originalPointer = null;
  }
}
