/*
 * Captures a TreeMapWithUndo's entries at construction and registers with the UndoManager;
 * doUndoable passes the captured map back through setTreeMap.
 */
package net.lanmerex.icelib.undo;

import java.util.TreeMap;

import net.lanmerex.icelib.undo.iceobjects.TreeMapWithUndo;

public class UndoTreeMap implements Undoable {
    private TreeMapWithUndo originalPointer;
    private TreeMap oldMap;

    public UndoTreeMap(TreeMapWithUndo oringalPointer) {
        this.originalPointer = oringalPointer;

        // Copying into a new TreeMap with the same comparator keeps the snapshot ordered like the
        // live map and unaffected by later puts or removals on it; the values are shared
        // references, not copies.
        this.oldMap = new TreeMap(oringalPointer.comparator());

        this.oldMap.putAll(oringalPointer);

        UndoManager.getInstance(null).addUndoable(this);
    }

    public void doUndoable() {
	this.originalPointer.setTreeMap(oldMap);
    }



    @Override
    public String toString() {
        if(this.oldMap == null)
            return originalPointer.getDebugInformation() + " [ Old Map is Null]";
        else
            return originalPointer.getDebugInformation() + " ; [ size: " + oldMap.size() + ", OldValue: " + oldMap + "]";
    }

    /**
     * Clears and drops the snapshot, so doUndoable and toString must not run afterwards.
     */
    public void cleanup() {
	this.originalPointer.cleanup();
	this.originalPointer = null;

	this.oldMap.clear();
	this.oldMap = null;
    }

}
