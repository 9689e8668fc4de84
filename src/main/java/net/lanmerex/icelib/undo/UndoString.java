/*
 * Snapshots a StringWithUndo's current string at construction and registers itself with the
 * UndoManager, so a later doUndoable writes that string back into the same object.
 */
package net.lanmerex.icelib.undo;

import net.lanmerex.icelib.undo.iceobjects.StringWithUndo;

public class UndoString implements Undoable {
    private StringWithUndo originalPointer;
    private String oldValue;

    public UndoString(StringWithUndo oringalPointer) {
        this.originalPointer = oringalPointer;

        this.oldValue = oringalPointer.getValue();

        UndoManager.getInstance(null).addUndoable(this);
    }

    public void doUndoable() {
	this.originalPointer.setValue(oldValue);
    }



    @Override
    public String toString() {
        return originalPointer.getDebugInformation() + " ; [OldValue: " + oldValue + "]";
    }

    /**
     * Calls the wrapped object's cleanup and then drops the reference, so it must come after any
     * doUndoable or toString call that still needs it.
     */
    public void cleanup() {
	this.originalPointer.cleanup();

	this.originalPointer = null;
    }

}
