/*
 * Adapts the default tree model so that SolutionSet parents report children through their own
 * SolutionSet child methods, while all other nodes use the standard TreeNode behaviour.
 */
package net.lanmerex.icelib.ui;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import net.lanmerex.icelib.main.SolutionSet;

public class SheetEditorTreeModel extends DefaultTreeModel implements
		TreeModel {
	
	public SheetEditorTreeModel(TreeNode theTree) {
		super(theTree);
	}
	
	@Override
	public Object getChild(Object parent, int index) {
		if(parent instanceof SolutionSet){
			return ((SolutionSet)parent).getSolutionSetChildAt(index);
		}
		return super.getChild(parent, index);
	}

	@Override
	public int getChildCount(Object parent) {
		// The default count is computed for every parent, then replaced when the parent is a
		// SolutionSet.
		int count = super.getChildCount(parent);
		if(parent instanceof SolutionSet){
			count = ((SolutionSet)parent).getSolutionSetChildCount();
		}
		return count;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if(parent instanceof SolutionSet){
			return ((SolutionSet)parent).getIndexOfSolutionSetChild(child);
		}else{
			return super.getIndexOfChild(parent, child);
		}
	}

	@Override
	public boolean isLeaf(Object node) {
		// Both branches return false, so no node of any type is ever drawn as a leaf.
		if(node instanceof SolutionSet){
			return false;
		}
		return false;
	}

}
