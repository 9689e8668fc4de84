/*
 * Wraps a boolean so that a change made through setValue can be undone: before the value is
 * overwritten, saveForUndo may create an UndoBoolean around this object while it still holds the
 * old value and remember the turn that happened in. Whether a snapshot is taken at all is decided
 * by UndoManager.isUndoAllowed from that remembered turn. setValueWithoutUndoEntry and the
 * constructors write the value with no undo record, and copies keep only the value, not the debug
 * name or turn.
 */
package net.lanmerex.icelib.undo.iceobjects;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoBoolean;
import net.lanmerex.icelib.undo.UndoManager;

public class BooleanWithUndo implements Cloneable{

    private boolean realValue = false;

    private String debugName;

    private Turn lastSavedTurn = null;

    public BooleanWithUndo() {
        this(false);
    }

    public BooleanWithUndo(boolean realValue) {
        this.realValue = realValue;
    }

    // Copy Constructor
    public BooleanWithUndo(BooleanWithUndo oldObject) {
        this(oldObject.realValue);
    }

    /* USE THIS IF YOU WANT TO LOAD THIS OBJECT DATA FROM SOMETHING EXTERNAL, ALIA A LOAD METHOD */
    public void setValueWithoutUndoEntry(boolean realValue) {
        this.realValue = realValue;
    }

    public void setValue(boolean realValue) {
        // Must run before the assignment below, since the undo entry is built from this object's
        // current, old value.
        saveForUndo(realValue);

        this.realValue = realValue;
    }

    private void saveForUndo(boolean newValue) {
        if(UndoManager.isUndoAllowed(this.lastSavedTurn) ) {

            // Debug
            if(UndoManager.printDebugToConsole) {
                System.out.println(IceBoxApp.getLogTimeStamp() + getDebugInformation() + "; [ OldV: " + this.realValue + "; newV: " + newValue + "]");
            }

            // Setting the same value records nothing and leaves the remembered turn as it was.
            if( this.realValue != newValue ) {
                new UndoBoolean(this);

                this.lastSavedTurn = TurnManager.getInstance().getCurrentTurn();
            }
        }

    }

    // Copy Constructor
    @Override
    public Object clone() {
        // Copies only the value; the debug name and the last saved turn start empty on the copy.
        return new BooleanWithUndo(this.realValue);
    }

    public boolean getValue() {
        return this.realValue;
    }


    public String getDebugName() {
        return this.debugName;
    }

    public void setDebugName(String debugName) {
        this.debugName = debugName;
    }

    public String getDebugInformation() {
        // hashCode is not overridden here, so this prints the identity-based hash and tells
        // instances apart.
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
