/*
 * Lets a tree node or its user object supply its own Transferable when TreeDragSource starts a
 * drag.
 */
package net.lanmerex.icelib.ui.dataEditor.DnD;

import java.awt.datatransfer.Transferable;

public interface DragAndDroppable
{
	public Transferable getTransferable();
}
