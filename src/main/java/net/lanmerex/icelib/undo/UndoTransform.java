/*
 * Records a TransformWithUndo's float data at construction and registers itself with the
 * UndoManager; doUndoable later hands that recorded array back through setData, and toString
 * labels its entries for debugging.
 */
package net.lanmerex.icelib.undo;

import net.lanmerex.icelib.undo.iceobjects.TransformWithUndo;

public class UndoTransform implements Undoable {
    private TransformWithUndo originalPointer;
    private float[] transformData;

    public UndoTransform(TransformWithUndo originalPointer) {
        this.originalPointer = originalPointer;

        this.transformData = originalPointer.getData();

        UndoManager.getInstance(null).addUndoable(this);
    }

    /**
     * Nulls the reference that both doUndoable and toString use, so it must be the last call made
     * on this entry.
     */
    public void cleanup() {
	this.originalPointer.cleanup();
	this.originalPointer = null;
    }

    public void doUndoable() {
        this.originalPointer.setData(transformData);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Expects at least nine floats: indices 0 to 2 print as translation, 3 to 5 as rotation, 6
        // to 8 as scale.
        builder.append("Translation [" + transformData[0] + "," + transformData[1] + "," + transformData[2] + "] ");
        builder.append("Rotation [" + transformData[3] + "," + transformData[4] + "," + transformData[5] + "] ");
        builder.append("Scale [" + transformData[6] + "," + transformData[7] + "," + transformData[8] + "]");

        return originalPointer.getDebugInformation() + " ; [OldValue: " + builder.toString() + "]";
    }

}
