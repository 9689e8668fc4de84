/*
 * Stores the three double components of a Vector3dWithUndo at construction and registers with the
 * UndoManager; doUndoable writes all three back through a single set call.
 */
package net.lanmerex.icelib.undo;

import net.lanmerex.icelib.undo.iceobjects.Vector3dWithUndo;

public class UndoVector3d implements Undoable {
    private Vector3dWithUndo originalPointer;

    private double oldX;
    private double oldY;
    private double oldZ;

    public UndoVector3d(Vector3dWithUndo oringalPointer) {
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
