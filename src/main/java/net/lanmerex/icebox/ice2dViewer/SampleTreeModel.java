/*
 * Tree model that hands SolutionSet nodes their own child lookup, child count, child index and
 * leaf test, and leaves all other nodes to DefaultTreeModel. The four overrides use the same type
 * check, so a JTree navigates a SolutionSet through its solution-set methods alone.
 */
package net.lanmerex.icebox.ice2dViewer;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import net.lanmerex.icelib.main.SolutionSet;

public class SampleTreeModel extends DefaultTreeModel implements TreeModel {


	public SampleTreeModel(TreeNode root) {
		super(root);
	}

	public SampleTreeModel(TreeNode root, boolean asksAllowsChildren) {
		super(root, asksAllowsChildren);
	}

    @Override
    public Object getChild(Object parent, int index){
    	if (parent instanceof SolutionSet) {
    		return ((SolutionSet)parent).getSolutionSetChildAt(index);
    	}
    	return super.getChild(parent, index);
    }

    @Override
    public int getChildCount(Object parent) {
    	// For a SolutionSet parent the default count is discarded and only
    	// getSolutionSetChildCount is returned; other parents keep the default.
    	int itemCount = super.getChildCount(parent);
    	if (parent instanceof SolutionSet) {
    		itemCount = 0;
    		itemCount += ((SolutionSet)parent).getSolutionSetChildCount();
    	}
    	return itemCount;
    }


    @Override
    public int getIndexOfChild(Object parent, Object child){
    	if (parent instanceof SolutionSet) {
			return ((SolutionSet)parent).getIndexOfSolutionSetChild(child);
    	}
    	return super.getIndexOfChild(parent, child);
    }

    @Override
    public boolean isLeaf(Object aNode) {
		if (aNode instanceof SolutionSet) {
			return ((SolutionSet)aNode).isSolutionSetLeaf();
		}
		return super.isLeaf(aNode);
    }
}
