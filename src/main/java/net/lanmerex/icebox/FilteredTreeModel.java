package net.lanmerex.icebox;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Shows a tree model through a text filter: a node is shown when its text (toString) holds the
 * filter, ignoring case, or when one of its descendants does. The root is always shown. An empty
 * filter shows everything. Listeners are registered with the model underneath, so its change
 * events (such as a reload after the filter changed) reach the view.
 */
public class FilteredTreeModel implements TreeModel {

	private final TreeModel treeModel;
	private String filter = "";

	public FilteredTreeModel(TreeModel treeModel) {
		this.treeModel = treeModel;
	}

	public TreeModel getTreeModel() {
		return treeModel;
	}

	/**
	 * Sets the text nodes are filtered by; null counts as empty. Reload the model underneath to
	 * show the result.
	 */
	public void setFilter(String filter) {
		this.filter = (filter == null) ? "" : filter.trim().toLowerCase();
	}

	private boolean isShown(Object node) {
		if (filter.isEmpty() || String.valueOf(node).toLowerCase().contains(filter)) {
			return true;
		}
		int count = treeModel.getChildCount(node);
		for (int i = 0; i < count; i++) {
			if (isShown(treeModel.getChild(node, i))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object getRoot() {
		return treeModel.getRoot();
	}

	@Override
	public Object getChild(Object parent, int index) {
		int shown = -1;
		int count = treeModel.getChildCount(parent);
		for (int i = 0; i < count; i++) {
			Object child = treeModel.getChild(parent, i);
			if (isShown(child) && ++shown == index) {
				return child;
			}
		}
		return null;
	}

	@Override
	public int getChildCount(Object parent) {
		if (filter.isEmpty()) {
			return treeModel.getChildCount(parent);
		}
		int shown = 0;
		int count = treeModel.getChildCount(parent);
		for (int i = 0; i < count; i++) {
			if (isShown(treeModel.getChild(parent, i))) {
				shown++;
			}
		}
		return shown;
	}

	@Override
	public boolean isLeaf(Object node) {
		return treeModel.isLeaf(node);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		treeModel.valueForPathChanged(path, newValue);
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		int shown = -1;
		int count = treeModel.getChildCount(parent);
		for (int i = 0; i < count; i++) {
			Object candidate = treeModel.getChild(parent, i);
			if (isShown(candidate)) {
				shown++;
				if (candidate == child) {
					return shown;
				}
			}
		}
		return -1;
	}

	@Override
	public void addTreeModelListener(TreeModelListener listener) {
		treeModel.addTreeModelListener(listener);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener listener) {
		treeModel.removeTreeModelListener(listener);
	}
}
