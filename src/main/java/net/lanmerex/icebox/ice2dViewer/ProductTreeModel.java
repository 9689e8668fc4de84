/*
 * Tree model in which SolutionSet nodes answer for their own children, child count, child index
 * and leaf status, while every other node gets DefaultTreeModel behaviour. Each of the four
 * queries checks the node's type and delegates to the matching SolutionSet method when it matches.
 */
package net.lanmerex.icebox.ice2dViewer;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import net.lanmerex.icelib.main.SolutionSet;

public class ProductTreeModel extends DefaultTreeModel implements TreeModel {


	public ProductTreeModel(TreeNode root) {
		super(root);
	}

	public ProductTreeModel(TreeNode root, boolean asksAllowsChildren) {
		super(root, asksAllowsChildren);
	}

    public Object getChild(Object parent, int index){
    	if (parent instanceof SolutionSet) {
    		return ((SolutionSet)parent).getSolutionSetChildAt(index);
    	}
    	return super.getChild(parent, index);
    }

    public int getChildCount(Object parent) {
    	// The default count is computed first and then replaced outright for SolutionSet parents,
    	// so their count comes only from getSolutionSetChildCount.
    	int itemCount = super.getChildCount(parent);
    	if (parent instanceof SolutionSet) {
    		itemCount = 0;
    		itemCount += ((SolutionSet)parent).getSolutionSetChildCount();
    	}
    	return itemCount;
    }


    public int getIndexOfChild(Object parent, Object child){
    	if (parent instanceof SolutionSet) {
			return ((SolutionSet)parent).getIndexOfSolutionSetChild(child);
    	}
    	return super.getIndexOfChild(parent, child);
    }

    public boolean isLeaf(Object aNode) {
		if (aNode instanceof SolutionSet) {
			return ((SolutionSet)aNode).isSolutionSetLeaf();
		}
		return super.isLeaf(aNode);
    }
}
