/*
 * Defers filling a tree node until Swing first asks about its children: each child accessor runs
 * the loader once, marks the load done, then answers from the parent class.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * <code>DefaultMutableTreeNodeLazyLoadChildren</code> - A <code>DefaultMutableTreeNode</code> whose children will 
 * load lazily, on first access, through a <code>DefaultMutableTreeNodeChildrenLoader</code>.
 *
 */
public class DefaultMutableTreeNodeLazyLoadChildren extends DefaultMutableTreeNode {

    /**
     * Set before the loader runs, so a loader that queries this node's children does not start a
     * second load.
     */
    private boolean childrenLoaded = false;
    private DefaultMutableTreeNodeChildrenLoader childLoader;
    
    public DefaultMutableTreeNodeLazyLoadChildren(DefaultMutableTreeNodeChildrenLoader childLoader){
        super();
        this.childLoader = childLoader;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Enumeration children() {
        if (!childrenLoaded){
            childrenLoaded = true;
            childLoader.loadChildren(this);
        }
        return super.children();
    }

    /**
     * DefaultMutableTreeNode's isLeaf relies on this count, so even a leaf check triggers the
     * load; a loader that adds nothing leaves the node a leaf.
     */
    @Override
    public int getChildCount() {
        if (!childrenLoaded){
            childrenLoaded = true;
            childLoader.loadChildren(this);
        }
        return super.getChildCount();
    }

    @Override
    public TreeNode getChildAt(int index) {
        if (!childrenLoaded){
            childrenLoaded = true;
            childLoader.loadChildren(this);
        }
        return super.getChildAt(index);
    }

    @Override
    public int getIndex(TreeNode aChild) {
        if (!childrenLoaded){
            childrenLoaded = true;
            childLoader.loadChildren(this);
        }
        return super.getIndex(aChild);
    }

}
