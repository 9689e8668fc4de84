package net.lanmerex.icelib.ui.dataEditor.utility;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * <code>DefaultMutableTreeNodeChildrenLoader</code> - an object responsible for loading the children of a 
 * <code>DefaultMutableTreeNodeLazyLoadChildren</code> node.
 *
 */
public interface DefaultMutableTreeNodeChildrenLoader {
    
    /**
     * Loads the children of the specified <code>treeNode</code>.  It's up to the implementation
     * to populate the tree node with those children.
     * @param treeNode
     */
    public void loadChildren(DefaultMutableTreeNode treeNode);
}
