/*
 * A Swing tree node that leaves its children unloaded until the first getChildCount call, which
 * runs the subclass's loadChildren once. clear empties the node and resets the flag, so the next
 * count loads the children again.
 */
package net.dalmedex.icebox.dataimport.finishmapper;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Use to build lazy loading JTrees.  This class does not load its children
 * until getChildCount is called.
 */
public abstract class AbstractLazyLoadingTreeNode extends DefaultMutableTreeNode
{
    private boolean childrenLoaded = false;

    public AbstractLazyLoadingTreeNode()
    {
        super();
    }

    public AbstractLazyLoadingTreeNode(Object userObject)
    {
        super(userObject);
    }

    public AbstractLazyLoadingTreeNode(Object userObject, boolean allowsChildren)
    {
        super(userObject, allowsChildren);
    }

    public synchronized int getChildCount()
    {
        if (!this.childrenLoaded) {
            // The flag is set before loadChildren runs, so a loadChildren that counts children
            // itself re-enters this lock without loading twice.
            this.childrenLoaded = true;

            loadChildren();
        }

        return super.getChildCount();
    }

    public void clear()
    {
        removeAllChildren();
        childrenLoaded = false;
    }

    public boolean isLoaded()
    {
        return childrenLoaded;
    }

    protected abstract void loadChildren();
}
