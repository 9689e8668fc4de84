/*
 * Undoes a change on an LWTypeUndo by setting back a LightWeightTypeObject supplied by the caller
 * rather than read from the wrapped object. It registers with UndoManager, which files it in the
 * current turn while undo is on.
 */
package net.lanmerex.icelib.undo;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.undo.iceobjects.LWTypeUndo;

public class UndoLWType implements Undoable
{
  private LWTypeUndo originalPointer;
  private LightWeightTypeObject oldLWType;
  public UndoLWType(LWTypeUndo originalPointer, LightWeightTypeObject oldLWType)
  {
    this.originalPointer = originalPointer;
    this.oldLWType = oldLWType;
    UndoManager.getInstance(null).addUndoable(this);
  }
  public void cleanup()
  {
    originalPointer.cleanup();
    originalPointer = null;
  }

  public void doUndoable()
  {
    originalPointer.setValue(oldLWType);
  }

}
