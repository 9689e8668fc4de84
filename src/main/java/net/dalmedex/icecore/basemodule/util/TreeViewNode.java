/*
 * Defines the contract for objects kept as user objects of tree nodes. Each one builds its own
 * subtree, adjusts the renderer's component for its row, and handles clicks on its node.
 */
package net.dalmedex.icecore.basemodule.util;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public interface TreeViewNode {
	public void createTree(DefaultMutableTreeNode toAddTo);
	public void render(
			JTree tree,
			Component component,
	        boolean selected,
	        boolean expanded,
	        boolean leaf,
	        int row,
	        boolean hasFocus);
	public void mouseClicked(MouseEvent e);
}
