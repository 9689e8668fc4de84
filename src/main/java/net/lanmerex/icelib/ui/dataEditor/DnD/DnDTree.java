/*
 * JTree that owns a TreeDragSource for copy or move drags, created once the JTree constructor has
 * run and reachable through getTreeDragSource.
 */
package net.lanmerex.icelib.ui.dataEditor.DnD;

import java.awt.dnd.DnDConstants;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class DnDTree extends JTree
{
	protected TreeDragSource ds = new TreeDragSource(this, DnDConstants.ACTION_COPY_OR_MOVE);

	public DnDTree(DefaultMutableTreeNode root)
	{
		super(root);
	}

	public TreeDragSource getTreeDragSource()
	{
		return ds;
	}
}
