/*
 * Wraps a float with undo support in the same way as the other single-value wrappers: setValue
 * runs saveForUndo before assigning, which, when UndoManager.isUndoAllowed permits it for the last
 * recorded turn and the value really changes, creates an UndoFloat around this object and records
 * the current turn. setValueWithoutUndoEntry writes the value with no record, and clone copies
 * only the number.
 */
package net.lanmerex.icelib.undo.iceobjects;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoFloat;
import net.lanmerex.icelib.undo.UndoManager;

public class FloatWithUndo implements Cloneable{

    private float realValue = 0.0f;

    private String debugName;

    private Turn lastSavedTurn = null;

    public FloatWithUndo() {
        this(0.0f);
    }

    public FloatWithUndo(float realValue) {
        this.realValue = realValue;
    }

    // Copy Constructor
    public FloatWithUndo(FloatWithUndo oldObject) {
        this(oldObject.realValue);
    }

    /* USE THIS IF YOU WANT TO LOAD THIS OBJECT DATA FROM SOMETHING EXTERNAL, ALIA A LOAD METHOD */
    public void setValueWithoutUndoEntry(float realValue) {
        this.realValue = realValue;
    }

    public void setValue(float realValue) {
        // The snapshot must be taken while the field still holds the old value, so this call comes
        // first.
        saveForUndo(realValue);

        this.realValue = realValue;
    }

    private void saveForUndo(float newValue) {
        if (UndoManager.isUndoAllowed(this.lastSavedTurn)) {

            // Debug
            if (UndoManager.printDebugToConsole) {
                System.out.println(IceBoxApp.getLogTimeStamp() + getDebugInformation() + "; [ OldV: " + this.realValue + "; newV: " + newValue + "]");
            }

            // Float != semantics apply: NaN always counts as changed, and 0.0f versus -0.0f does
            // not.
            if (this.realValue != newValue) {
                new UndoFloat(this);

                this.lastSavedTurn = TurnManager.getInstance().getCurrentTurn();
            }
        }
    }

    @Override
    public Object clone() {
        return new FloatWithUndo(this.realValue);
    }

    public float getValue() {
        return this.realValue;
    }


    public String getDebugName() {
        return this.debugName;
    }

    public void setDebugName(String debugName) {
        this.debugName = debugName;
    }

    public String getDebugInformation() {
        // Without an overridden hashCode this is the identity-based hash, which tells instances
        // with the same debug name apart.
        return this.debugName + " ; [Ptr @" + hashCode() + "]";
    }

    @Override
    public String toString() {
        return this.realValue + "";
    }

    public void cleanup() {
        this.lastSavedTurn = null;
    }

}
