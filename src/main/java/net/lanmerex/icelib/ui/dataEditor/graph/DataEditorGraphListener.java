/*
 * Callbacks that DataEditorGraph sends to registered listeners for single clicks, double-click
 * selection, and drags entering, leaving or dropping onto a graph node.
 */
package net.lanmerex.icelib.ui.dataEditor.graph;

import java.awt.dnd.DropTargetDropEvent;

public interface DataEditorGraphListener {
    
    public void nodeClicked(DataEditorGraphNode node);
    
    public void nodeSelected(DataEditorGraphNode node);
    
    public void dropOnNode(DataEditorGraphNode node, DropTargetDropEvent dropEvent);
    
    public void dragEnterNode(DataEditorGraphNode node);
    public void dragExitNode(DataEditorGraphNode node);
}
