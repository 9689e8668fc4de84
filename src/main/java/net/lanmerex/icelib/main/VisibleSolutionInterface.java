/*
 * Contract for a solution shown as a tree node. It covers an icon and descriptions, access to
 * children by index or by class, breadth-first iteration, the path to the node, the parent
 * solution set, and adding a child entity.
 */
package net.lanmerex.icelib.main;

import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

public interface VisibleSolutionInterface {
    public ImageIcon getIcon();
    public void setIcon(ImageIcon icon);
    public void setIconFileName(String iconFileName);
    public String getId();
    public String getDescription();
    public String getDisplayDescription();
    public int getChildCount();
    /**
     * Returns the child typed as an EntityObject, while getChildAt returns the same position as a
     * plain Object.
     */
    public EntityObject getChildEntityAt(int index);
    public Object getChildAt(int index);
    public Iterator getBreadthFirstEnumerationIterator();
    public boolean isSolution();
    public TreeNode[] getPath();
    public EntityObject getChildByClass(Class desiredClass);
    public SolutionSet getParentSolutionSet();
    public <E> E getFirstChildByClass(Class<E> desiredClass, boolean searchEntireTreeForElement);
    public void addToTree(EntityObject child);
}
