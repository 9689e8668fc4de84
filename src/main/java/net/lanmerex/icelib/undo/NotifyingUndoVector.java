/*
 * Adds completion notices to the vector undo record: after the inherited undo step returns, each
 * registered UndoListener is told, in the order added. Cleanup runs the inherited cleanup and then
 * drops every listener.
 */
package net.lanmerex.icelib.undo;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;

public class NotifyingUndoVector<E> extends UndoVector<E> {
    private final List<UndoListener> undoListeners;

    public NotifyingUndoVector(VectorWithUndo<E> originalPointer) {
        super(originalPointer);
        this.undoListeners = new ArrayList<>();
    }

    public void doUndoable() {
        // Listeners fire only after the inherited undo step has returned.
        super.doUndoable();
        this.fireUndoFinished();
    }

    public void addUndoListener(UndoListener listener) {
        this.undoListeners.add(listener);
    }

    public void removeUndoListener(UndoListener listener) {
        this.undoListeners.remove(listener);
    }

    public void cleanup() {
        super.cleanup();
        this.undoListeners.clear();
    }

    private void fireUndoFinished() {
        this.undoListeners.forEach(UndoListener::handleUndoFinished);
    }
}
