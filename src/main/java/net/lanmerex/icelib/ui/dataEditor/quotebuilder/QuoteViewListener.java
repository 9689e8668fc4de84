/*
 * Callbacks for drag-and-drop over a subheading node, each receiving the target node and the AWT
 * drag or drop event.
 */
package net.lanmerex.icelib.ui.dataEditor.quotebuilder;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

public interface QuoteViewListener {
	public void dropOnNode(QuoteSubHeading subHeader,DropTargetDropEvent event);
	public void dragEnterNode(QuoteSubHeading subHeader,DropTargetDragEvent event);
	public void dragExitNode(QuoteSubHeading subHeader,DropTargetDragEvent event);
}
