/*
 * Contract for an undo entry: doUndoable restores the recorded state, and cleanup releases what
 * the entry holds.
 */
package net.lanmerex.icelib.undo;

public interface Undoable {
   public void doUndoable();
   public void cleanup();
}
