/*
 * Declares the style-selector palette operations (building the tree, reacting to a selection,
 * making a button per node and exposing the palette root) that CadStyleSelectorAdapter implements.
 */
package net.dalmedex.icebox.palette.wrappers.cad;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icecad.StyleSelector;

public abstract class CadStyleSelectorWrapper {
	public abstract JTree rebuildTree(StyleSelector styleSelector, DefaultMutableTreeNode productSolution);
	public abstract void treeValueChanged(StyleSelector styleSelector, TreeSelectionEvent evt);
	/**
	 * The adapter returns null for nodes that get no button.
	 */
	public abstract AbstractButton getStyleSelectorButton(DefaultMutableTreeNode node, JTree worldTree, AppView _appView);
	public abstract DefaultMutableTreeNode getProductSolution();
}
