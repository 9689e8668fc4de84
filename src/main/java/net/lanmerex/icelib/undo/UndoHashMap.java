/*
 * Snapshots the entries of a HashMapWithUndo when built, and registers for the current turn while
 * undo is on. Undoing hands the snapshot back through setHashMap.
 */
package net.lanmerex.icelib.undo;

import java.util.HashMap;

import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;

public class UndoHashMap implements Undoable
{
  private HashMapWithUndo originalPointer;
  private HashMap oldMap;
  
  public UndoHashMap(HashMapWithUndo originalPointer)
  {
    this.originalPointer = originalPointer;
    // putAll copies the mappings into a separate map, so later changes to the live map leave the
    // snapshot alone, though keys and values are shared.
    oldMap = new HashMap();
    oldMap.putAll(originalPointer);
    UndoManager.getInstance(null).addUndoable(this);
  }
  
  public void doUndoable()
  {
    originalPointer.setHashMap(oldMap);
  }
   
  public String toString()
  {
    if (oldMap == null) return originalPointer.getDebugInformation() + " [ Old Map is Null]";
    return originalPointer.getDebugInformation() + " ; [ size: " + oldMap.size() + ", OldValue: " + oldMap + "]";
  }
  
  public void cleanup()
  {
    originalPointer.cleanup();
    originalPointer = null;
    oldMap.clear();
    oldMap = null;
  }

}
