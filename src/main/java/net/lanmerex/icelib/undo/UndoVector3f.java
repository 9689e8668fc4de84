/*
 * Stores the three float components of a Vector3fWithUndo at construction and registers with the
 * UndoManager; doUndoable restores them together through one set call.
 */
package net.lanmerex.icelib.undo;

import net.lanmerex.icelib.undo.iceobjects.Vector3fWithUndo;

public class UndoVector3f implements Undoable {
    private Vector3fWithUndo originalPointer;

    private float oldX;
    private float oldY;
    private float oldZ;

    public UndoVector3f(Vector3fWithUndo oringalPointer) {
        this.originalPointer = oringalPointer;

        this.oldX = oringalPointer.getX();
        this.oldY = oringalPointer.getY();
        this.oldZ = oringalPointer.getZ();

        UndoManager.getInstance(null).addUndoable(this);
    }

    public void doUndoable() {
	this.originalPointer.set(oldX, oldY, oldZ);
    }



    @Override
    public String toString() {
        return originalPointer.getDebugInformation() + " ; [OldValue: " + "{" + oldX + "," + oldY + ", " + oldZ + ")]";
    }

    /**
     * Drops the reference that doUndoable and toString depend on, so it must come last.
     */
    public void cleanup() {
	this.originalPointer.cleanup();
	this.originalPointer = null;
    }

}
