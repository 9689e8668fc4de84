/*
 * Wraps an IceResource reference so that replacing it through setValue can be undone: saveForUndo
 * may create an UndoFile around this object before the new resource is assigned and remember that
 * turn. UndoManager.isUndoAllowed, given that turn, gates the snapshot. Equality and hashing
 * follow the wrapped resource, so two wrappers holding equal resources are equal, and either being
 * null is handled in both.
 */
package net.lanmerex.icelib.undo.iceobjects;

import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoFile;
import net.lanmerex.icelib.undo.UndoManager;
import net.dalmedex.icebox.utilities.IceResource;

public class FileWithUndo implements Cloneable {
    private IceResource file;

    private Turn lastSavedTurn = null;

    public FileWithUndo() {
    }

    /**
     * Accepts null; the other methods treat a null resource as "no file".
     */
    public FileWithUndo(IceResource file) {
        this.file = file;
    }

    // Copy Constructor
    public FileWithUndo(FileWithUndo oldObject) {
        this(oldObject.getValue());
    }

    /* USE THIS IF YOU WANT TO LOAD THIS OBJECT DATA FROM SOMETHING EXTERNAL, ALIA A LOAD METHOD */
    public void setValueWithoutUndoEntry(IceResource file) {
        this.file = file;
    }

    public void setValue(IceResource file) {
        saveForUndo(file);

        this.file = file;
    }

    public IceResource getValue() {
        return this.file;
    }

    private void saveForUndo(IceResource foreignFile) {
        if(UndoManager.isUndoAllowed(this.lastSavedTurn)) {

            // Going from no resource to no resource is not a change, so nothing is recorded.
            if(this.file == null && foreignFile == null) {
                return;
            } else if( (this.file == null && foreignFile != null)
                       || (foreignFile != null && this.file == null)
                       || !this.file.equals(foreignFile) ) {
                // Reached when the stored and incoming resources differ by equals, such as null
                // replaced by a resource or one resource replaced by another.
                new UndoFile(this);

                this.lastSavedTurn = TurnManager.getInstance().getCurrentTurn();
            }
        }
    }

    // Copy Constructor
    @Override
    public Object clone() {
        // Shares the same IceResource reference rather than copying the resource itself.
        return new FileWithUndo(this.file);
    }

    public String getDebugInformation() {
        // Because hashCode is overridden below, the printed number follows the resource and is 0
        // when none is set.
        return "File ; [Ptr @" + hashCode() + "]";
    }

    @Override
    public String toString() {
        return this.file == null ? "" : this.file.toString();
    }

    public void cleanup() {
        this.lastSavedTurn = null;
    }

    @Override
    public boolean equals(Object otherObject) {
        if(otherObject != null && otherObject instanceof FileWithUndo) {
            FileWithUndo other = ((FileWithUndo) otherObject);

            // Two wrappers that both hold null count as equal.
            return ( this.file == null ) ? ( other.getValue() == null ) : this.file.equals(other.getValue());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.file == null ? 0 : this.file.hashCode();
    }

}
