/*
 * Copies a VectorWithUndo's elements at construction, builds a hash-code summary of them for
 * debugging and registers with the UndoManager; doUndoable later puts the copied elements back.
 */
package net.lanmerex.icelib.undo;

import java.util.Vector;

import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;

@SuppressWarnings("rawtypes")
public class UndoVector<E> implements Undoable {
    private VectorWithUndo<E> originalPointer;
    private Vector<E> oldVector;
    private String childrenListInfo;

    public UndoVector(VectorWithUndo<E> oringalPointer) {
        this.originalPointer = oringalPointer;

        // A separate Vector holds the snapshot, so later adds or removals on the live vector do
        // not change what undo restores; the elements themselves are shared.
        this.oldVector = new Vector<E>();
        this.oldVector.addAll(oringalPointer);

        // Built now, from the snapshot, so toString describes the undo state rather than whatever
        // the live vector holds later.
        this.getChildrenListInfo();

        UndoManager.getInstance(null).addUndoable(this);
    }



    public void doUndoable() {
        // Each Cleanable element in the live vector is cleaned before the old contents replace
        // them, including elements that also appear in the snapshot.
        for( Object obj : originalPointer ) {
            if( obj instanceof Cleanable ) {
                ((Cleanable) obj).clean();
            }
        }

	this.originalPointer.setVector(oldVector);
    }



    @Override
    public String toString() {
        return originalPointer.getDebugInformation() + "; [size: " + this.oldVector.size() + "; " + childrenListInfo + "]";
    }

    private void getChildrenListInfo() {
        StringBuffer builder = new StringBuffer("(");
        Object temp = null;
        for( E child : this.oldVector ) {
            temp = child;

            builder.append( (temp == null) ? "null" : temp.hashCode() + "" );
            builder.append(", ");
        }

        // Strips the trailing ", " only when at least one element was written; for hash codes 12
        // and 7 the buffer "(12, 7, " becomes "(12, 7)", while an empty snapshot stays "(" and
        // ends as "()".
        int length = builder.length();
        if( length > 3 )
            builder.delete(length - 2, length);
        builder.append(")");

        this.childrenListInfo = builder.toString();
    }



    public void cleanup() {
	this.originalPointer.cleanup();
	this.originalPointer = null;

	this.oldVector.clear();
	this.oldVector = null;
    }

}
