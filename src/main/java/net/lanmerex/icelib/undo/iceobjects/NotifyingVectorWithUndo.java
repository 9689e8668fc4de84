/*
 * Extends the undo-tracked vector so each undo entry it creates reports back when its undo
 * finishes, then forwards that event to every listener registered on this vector.
 */
package net.lanmerex.icelib.undo.iceobjects;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icelib.undo.NotifyingUndoVector;
import net.lanmerex.icelib.undo.UndoListener;

public class NotifyingVectorWithUndo<E> extends VectorWithUndo<E> {
    private static final long serialVersionUID = 1L;

    private final List<UndoListener> undoListeners = new ArrayList<>();

    /**
     * Creates the undo entry and registers this vector to notify its listeners once the undo has finished.
     */
    @Override
    protected void createUndoTurn() {
        final NotifyingUndoVector notifyingUndo = new NotifyingUndoVector<>(this);
        // The listener list is read when the undo finishes, not now, so listeners added after this
        // entry was made are still notified.
        notifyingUndo.addUndoListener(this::fireUndoFinished);
    }

    public void addUndoListener(final UndoListener toAdd) {
        // Duplicates are kept, so a listener added twice is notified twice.
        undoListeners.add(toAdd);
    }

    public void removeUndoListener(final UndoListener toRemove) {
        undoListeners.remove(toRemove);
    }

    private void fireUndoFinished() {
        undoListeners.forEach(UndoListener::handleUndoFinished);
    }
}
