/*
 * Connects a StyleSelector to the product palette tree. rebuildTree builds a JTree over the
 * palette root and registers the selector as its selection listener. treeValueChanged passes the
 * newly selected node back to the selector to rebuild its contents. getStyleSelectorButton makes a
 * palette button for each displayable node; pressing it on a node that is not a stamp selects that
 * node in a second tree. getProductSolution returns the same palette root that rebuildTree
 * displays.
 */
package net.dalmedex.icebox.palette.wrappers.cad;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icecad.StyleSelector;
import net.lanmerex.icecad.StyleSelectorPaletteButton;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.ui.ProductPalettePanelDisplayable;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

public class CadStyleSelectorAdapter extends CadStyleSelectorWrapper {

	private CadStyleSelectorAdapter() {
	}

	/**
	 * Returns a new adapter on every call; the adapter keeps no state of its own.
	 */
	public static CadStyleSelectorWrapper getInstance() {
		return new CadStyleSelectorAdapter();
	}

	public JTree rebuildTree(StyleSelector styleSelector, DefaultMutableTreeNode productSolution) {
		JTree tree = ProductPaletteUtilities.getProductPaletteTree(ProductPaletteUtilities.getPaletteTree()
				.getRootNode());
		tree.addTreeSelectionListener(styleSelector);
		// The palette root stays hidden, so its children appear as the top-level entries.
		tree.setRootVisible(false);
		return tree;
	}

	public void treeValueChanged(StyleSelector styleSelector, TreeSelectionEvent treeSelectionEvent) {
		// Events from sources other than a JTree are ignored.
		if (treeSelectionEvent.getSource() instanceof JTree) {
			TreePath treePath = ((JTree) treeSelectionEvent.getSource()).getSelectionPath();
			// The selection path is null when the selection is cleared, and then the selector's
			// contents are left as they are.
			if (treePath != null) {
				styleSelector.rebuildContents((DefaultMutableTreeNode) treePath.getLastPathComponent());
			}
		}
	}

	@Override
	public AbstractButton getStyleSelectorButton(final DefaultMutableTreeNode element,
			final JTree worldSolutionTree, AppView _appView) {
		// The cast requires every node's user object to be a PaletteNode, or a ClassCastException
		// is thrown.
		final PaletteNode userObj = (PaletteNode) element.getUserObject();
		AbstractButton button = null;
		// Nodes that are not ProductPalettePanelDisplayable get no button and the method returns
		// null, so callers must check for null.
		if (userObj instanceof ProductPalettePanelDisplayable) {
			Object[] userObjectPath = element.getUserObjectPath();
			LinkedList<String> name = new LinkedList<String>();

			// Every user object on the path from the tree root to this element must also be a
			// PaletteNode.
			for (int i = 0; i < userObjectPath.length; i++) {
				name.addLast(((PaletteNode) userObjectPath[i]).getName());
			}

			// Drops the root's name. For a path Root, Doors, Oak, the button gets the list [Doors,
			// Oak].
			name.poll();
			button = new StyleSelectorPaletteButton(userObj, name, _appView);

			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Since TreePath compares components with equals, which DefaultMutableTreeNode
					// leaves as identity, the selection matches only if worldSolutionTree shows
					// these same node objects.
					if (!userObj.isStamp()) {
						TreeNode[] path = element.getPath();
						TreePath treePath = new TreePath(path);
						worldSolutionTree.setSelectionPath(treePath);
					}
				}
			});
		}
		return button;
	}

	@Override
	public DefaultMutableTreeNode getProductSolution() {
		return ProductPaletteUtilities.getPaletteTree().getRootNode();
	}
}
