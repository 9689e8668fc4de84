package net.lanmerex.icelib.undo;

/**
 * Interface to be used with undo objects to listen for undo completion.
 * 
 */
@FunctionalInterface
public interface UndoListener {
    /**
     * Invoked after all undo events have been executed.
     */
    public void handleUndoFinished();
}
