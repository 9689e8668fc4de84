/*
 * Snapshots the elements of a HashSetWithUndo when built, and registers for the current turn while
 * undo is on. Undoing hands the snapshot back through setHashSet.
 */
package net.lanmerex.icelib.undo;

import java.util.HashSet;

import net.lanmerex.icelib.undo.iceobjects.HashSetWithUndo;

public class UndoHashSet implements Undoable
{
  private HashSetWithUndo originalPointer;
  private HashSet oldSet;
  
  public UndoHashSet(HashSetWithUndo originalPointer)
  {
    this.originalPointer = originalPointer;
    // addAll copies the elements into a separate set, so later changes to the live set leave the
    // snapshot alone, though the elements themselves are shared.
    oldSet = new HashSet();
    oldSet.addAll(originalPointer);
    UndoManager.getInstance(null).addUndoable(this);
  }
  
  public void doUndoable()
  {
    originalPointer.setHashSet(oldSet);
  }
   
  public String toString()
  {
    if (oldSet == null) return originalPointer.getDebugInformation() + " [ Old Set is Null]";
    return originalPointer.getDebugInformation() + " ; [ size: " + oldSet.size() + ", OldValue: " + oldSet + "]";
  }
  
  public void cleanup()
  {
    originalPointer.cleanup();
    originalPointer = null;
    oldSet.clear();
    oldSet = null;
  }

}
