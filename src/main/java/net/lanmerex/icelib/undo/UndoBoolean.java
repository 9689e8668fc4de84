/*
 * Records the boolean a BooleanWithUndo holds when this is built, and registers with UndoManager,
 * which files it in the current turn only while undo is on. Undoing writes that value back.
 */
package net.lanmerex.icelib.undo;

import net.lanmerex.icelib.undo.iceobjects.BooleanWithUndo;

public class UndoBoolean implements Undoable {
    private BooleanWithUndo originalPointer;
    private boolean oldValue;

    public UndoBoolean(BooleanWithUndo originalPointer) {
        this.originalPointer = originalPointer;
        oldValue = originalPointer.getValue();
        UndoManager.getInstance(null).addUndoable(this);
    }

    public void doUndoable() {
        originalPointer.setValue(oldValue);
    }

    public String toString() {
        return originalPointer.getDebugInformation() + " ; [OldValue: " + oldValue + "]";
    }

    public void cleanup() {
        originalPointer.cleanup();
        originalPointer = null;
    }

}
