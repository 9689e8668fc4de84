package net.dalmedex.icebox.palette.ui;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import net.dalmedex.icebox.palette.PaletteNode;

/**
 * This class is an implementation of a DefaultTreeModel with the added benefit 
 * of being able to filter based on a PaletteTreeFilter.
 */

public class ProductPaletteFilteredTreeModel extends DefaultTreeModel {
	/**
	 * Only nodes collected into visibleCategories by the last reload count as children for
	 * getChild, getChildCount and isLeaf.
	 */
	private static final long serialVersionUID = -3118576026367419610L;
	private PaletteTreeFilter filter;
	private List<DefaultMutableTreeNode> visibleCategories;
	
	public ProductPaletteFilteredTreeModel(TreeNode root, PaletteTreeFilter filter) {
		super(root);
		this.filter = filter;
		visibleCategories = new LinkedList<DefaultMutableTreeNode>();
		// visibleCategories must exist before reload, because reload clears and refills it.
		reload();
	}

	public ProductPaletteFilteredTreeModel(TreeNode root, boolean asksAllowsChildren) {
		super(root, asksAllowsChildren);
		visibleCategories = new LinkedList<DefaultMutableTreeNode>();
	}
	
	/**
	 * isNodeVisible
	 * @param node
	 * @return boolean - true if the node is a categoryNode and is set to visible and is a
	 * 		ProductPaletteTreeDisplayable
	 * 
	 * this private method is used to check to see if the ProductPaletteTreeDisplayable node is
	 * a left-over 'phantom' node that should not be showing up, or if the node is actually
	 * a 'real' node that is supposed to show up.
	 * 
	 */
	@SuppressWarnings("unchecked")
	private boolean isNodeVisible(DefaultMutableTreeNode node) {
		// A node the filter did not collect stays hidden even if its own visible flag is set.
		if (visibleCategories.contains(node)) {
			PaletteNode category = (PaletteNode) node.getUserObject();
			return category.isVisible() && category instanceof ProductPaletteTreeDisplayable;
		}
		return false;
	}

	/**
	 * this method is also called upon loading the tree during initialization
	 * 
	 * this method loops through the tree data structure and collects all of the 'visible' nodes
	 * (or, in other words, the non-'phantom' nodes)
	 * and adds them to the visibleCategory Collection
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void reload(final TreeNode node) {
		// Visibility is always recomputed from the root, whichever node is passed. The result is
		// the only source for isNodeVisible.
		visibleCategories.clear();
		if (filter != null) {
			filter.collectVisibleNodes(
					new LinkedList<>(),
					visibleCategories, (DefaultMutableTreeNode) root, true);
		}
		super.reload(node);
	}

	/**
	 * this method returns the child at the given index among the visible children of the parent
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getChild(Object parent, int index) {
		// The index counts visible children only. With children A (hidden), B, C, index 1 returns
		// C, which is raw child 2. If no visible child matches, result stays 0 and raw child 0 is
		// returned.
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) parent;
		int i = 0;
		int result = 0;
		for (int j = 0; j < treeNode.getChildCount(); j++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) treeNode
					.getChildAt(j);
			if (isNodeVisible(child)) {
				if (i++ == index) {
					result = j;
					break;
				}
			}
		}
		return treeNode.getChildAt(result);
	}

	/**
	 * this method is used to find out how many 'visible' children a node has
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int getChildCount(Object parent) {
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) parent;
		int count = 0;

		Enumeration<?> children = treeNode.children();
		while (children.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) children
					.nextElement();
			if (isNodeVisible(child)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * this method returns the index of the child among the visible children of the parent
	 */
	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null) {
			return -1;
		}
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) parent;
		int i = 0;
		for (int j = 0; j < treeNode.getChildCount(); j++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeNode
					.getChildAt(j);
			if (isNodeVisible(node)) {
				if (node == child) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	/**
	 * this method is used to determine which of the nodes are leaves, or the final 'children' nodes
	 */
	@Override
	public boolean isLeaf(Object node) {
		// A node whose children are all hidden reports as a leaf.
		return (getChildCount(node) == 0);
	}
}
