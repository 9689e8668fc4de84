/*
 * Wraps a double with undo support: setValue first asks saveForUndo to create an UndoDouble around
 * this object, which still holds the old value, and records the turn, and only then assigns.
 * UndoManager.isUndoAllowed, given the last recorded turn, decides whether any entry is made.
 * Loading code uses setValueWithoutUndoEntry to skip the record, and clone or the copy constructor
 * carry over only the number.
 */
package net.lanmerex.icelib.undo.iceobjects;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoDouble;
import net.lanmerex.icelib.undo.UndoManager;

public class DoubleWithUndo implements Cloneable{

    private double realValue = 0.0;

    private String debugName;

    private Turn lastSavedTurn = null;

    public DoubleWithUndo() {
        this(0.0);
    }

    public DoubleWithUndo(double realValue) {
        this.realValue = realValue;
    }

    // Copy Constructor
    public DoubleWithUndo(DoubleWithUndo oldObject) {
        this(oldObject.realValue);
    }

    /* USE THIS IF YOU WANT TO LOAD THIS OBJECT DATA FROM SOMETHING EXTERNAL, ALIA A LOAD METHOD */
    public void setValueWithoutUndoEntry(double realValue) {
        this.realValue = realValue;
    }

    public void setValue(double realValue) {
        // Order matters: the snapshot must see the old value before it is replaced.
        saveForUndo(realValue);

        this.realValue = realValue;
    }

    private void saveForUndo(double newValue) {
        if (UndoManager.isUndoAllowed(this.lastSavedTurn)) {

            // Debug
            if (UndoManager.printDebugToConsole) {
                System.out.println(IceBoxApp.getLogTimeStamp() + getDebugInformation() + "; [ OldV: " + this.realValue + "; newV: " + newValue + "]");
            }

            // Compared with !=, so NaN over NaN still creates an entry, while writing -0.0 over
            // 0.0 creates none because the two compare equal.
            if (this.realValue != newValue) {
                new UndoDouble(this);

                this.lastSavedTurn = TurnManager.getInstance().getCurrentTurn();
            }
        }
    }

    // Copy Constructor
    @Override
    public Object clone() {
        // The clone gets neither the debug name nor the last saved turn.
        return new DoubleWithUndo(this.realValue);
    }

    public double getValue() {
        return this.realValue;
    }


    public String getDebugName() {
        return this.debugName;
    }

    public void setDebugName(String debugName) {
        this.debugName = debugName;
    }

    public String getDebugInformation() {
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
