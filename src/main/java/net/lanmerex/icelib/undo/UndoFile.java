/*
 * Records the IceResource a FileWithUndo holds when this is built, and registers with UndoManager,
 * which adds it to the current turn only while undo is on. Undoing sets that resource back on the
 * wrapped object.
 */
package net.lanmerex.icelib.undo;

import net.lanmerex.icelib.undo.iceobjects.FileWithUndo;
import net.dalmedex.icebox.utilities.IceResource;

public class UndoFile implements Undoable{

	private FileWithUndo originalPointer; 
	private IceResource oldFile;
	public UndoFile(FileWithUndo originalPointer) {
		this.originalPointer = originalPointer;
		this.oldFile = originalPointer.getValue();
		UndoManager.getInstance(null).addUndoable(this);
		
	}
	@Override
	public void cleanup() {
		originalPointer.cleanup();
		originalPointer = null;
		
	}
	@Override
	public void doUndoable() {
		originalPointer.setValue(oldFile);
	}
	
	public String toString()
	{
	return originalPointer.getDebugInformation() + " ; [OldValue: " + oldFile + "]";
	}
}
