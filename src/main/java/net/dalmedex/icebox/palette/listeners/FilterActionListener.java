/*
 * Filters a palette JTree by a search term: on a filter event every visited PaletteNode is shown
 * or hidden by whether it or a descendant matches, then the selection moves to the first match and
 * palette observers are notified. The search tries the selected subtree first and falls back to
 * the root, so matches under the selection win. A null or empty term, or no match, shows every
 * node again.
 */
package net.dalmedex.icebox.palette.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.match.Matcher;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.observable.PaletteObservation;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

import org.apache.log4j.Logger;

/**
 * Action listener to handle filtering a tree.
 *
 */
public class FilterActionListener implements ActionListener {
    private static Logger logger = Logger.getLogger(FilterActionListener.class);
	/**
	 * actionPerformed ignores any event whose id differs from this value; the action command of a
	 * matching event carries the term.
	 */
	public static final int FILTER_EVENT_ID = 2041;
	private Matcher matcher;
	private DefaultMutableTreeNode rootNode;
	private JTree productPaletteTree;

	public FilterActionListener(JTree productPaletteTree, Matcher matcher) {
		this.productPaletteTree = productPaletteTree;
		// The root is read once here, so a model replaced later is not seen by clearFilter or the
		// root search.
		rootNode = (DefaultMutableTreeNode) productPaletteTree.getModel().getRoot();
		this.matcher = matcher;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getID() == FILTER_EVENT_ID) {
			String matchTerm = e.getActionCommand();
			if (logger.isInfoEnabled()) logger.info("Filter Action Performed. Filter Criteria:"+matchTerm);
			DefaultMutableTreeNode node = null;
			// Only a non-empty term is searched; when nothing matches, the user is told, and node
			// stays null so handleSelectionUpdate below clears the filter.
			if (matchTerm != null && !matchTerm.equals("")) {
				node = getFirstMatchedNode(matchTerm);
				if (node == null) {
					IceOptionPane.showMessageDialog(
									 productPaletteTree.getParent(), 
									 "No results found for filter terms entered.",
									 "Filter",
									  JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				clearFilter();
			}

			handleSelectionUpdate(node);
			// Flagging the palette tree modified before notifying lets observers treat the changed
			// visibility as a read update.
			ProductPaletteUtilities.getPaletteTree().setModified(true);
			ProductPaletteUtilities.getPaletteTree().notifyObservers(new PaletteObservation(PaletteObservation.Crud.read));
			if (logger.isInfoEnabled()) logger.info("Filter Action Completed. Filter Criteria:"+matchTerm);
		}
	}

	/**
	 * Updates the current selection path if there is a selection node that is to be made.
	 * If the selected node is a stamp then select the first parent folder instead.
	 */
	private void handleSelectionUpdate(DefaultMutableTreeNode selectedNode) {
		
		if (selectedNode == null) {
			clearFilter();
			return;
		}
		
		// Stamps are leaves in this flow, so the selection goes to the folder holding the matched
		// stamp.
		if (((PaletteNode) selectedNode.getUserObject()).isStamp())
			selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
			
		if (!getSelectedNode().equals(selectedNode)) {
			boolean parentPathFound = false;
			TreePath currentSelectionPath = productPaletteTree.getSelectionPath();
			Object[] currentPath = currentSelectionPath == null ? new Object[0] : currentSelectionPath.getPath();
			for (int i = 0; i < currentPath.length || parentPathFound; i++) {
				parentPathFound = currentPath[i].equals(selectedNode);
			}
			if (!parentPathFound) {
				// Builds the root-to-node path by walking parents and adding each at the front,
				// e.g. node C under B under root A gives [A, B, C].
				LinkedList<Object> pathList = new LinkedList<Object>();
				TreeNode currentNode = selectedNode;
				while (currentNode != null) {
					pathList.addFirst(currentNode);
					currentNode = currentNode.getParent();
				}
				TreePath selectedNodePath = new TreePath(pathList.toArray());
				productPaletteTree.setSelectionPath(selectedNodePath);
			}
		}		
		
	}

	/**
	 * Recursively set all nodes in the tree as visible or invisible based on the
	 * terms in the search.
	 * 
	 * @return node that should be selected
	 */
	private DefaultMutableTreeNode handleMatchingChildren(
			DefaultMutableTreeNode currentNode, String matchTerm, Matcher matcher) {
		DefaultMutableTreeNode selectedNode = null;
		PaletteNode pNode = (PaletteNode) currentNode.getUserObject();
		// A node whose name matches ends the search down this branch: its descendants are not
		// tested but all made visible below.
		if (matcher.matchValue(pNode.getName(), matchTerm)) {
			selectedNode = currentNode;
		} 
		
		// Every child is recursed into even after a match, so each subtree gets its visibility
		// set; only the first match in depth-first order is kept and returned.
		if (selectedNode == null) {
			for (int i = 0; i < currentNode.getChildCount(); i++) {
				DefaultMutableTreeNode matchedNode = handleMatchingChildren((DefaultMutableTreeNode) currentNode.getChildAt(i), matchTerm, matcher);
				if (selectedNode == null && matchedNode != null) {
					selectedNode = matchedNode;
				}
			}
		} else {
			// After this loop the current node itself is marked visible only when it or one of its
			// descendants matched, which also keeps the ancestors of matches shown.
			Enumeration<?> subNodes = currentNode.breadthFirstEnumeration();
			while (subNodes.hasMoreElements()) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) subNodes.nextElement();
				((PaletteNode) node.getUserObject()).setVisible(true);
			}
		}
		((PaletteNode) currentNode.getUserObject()).setVisible(selectedNode != null);
		return selectedNode;
	}

	/**
	 * Resets the whole tree from the stored root so every PaletteNode is visible, undoing any
	 * hiding from earlier searches.
	 */
	public void clearFilter() {
		Enumeration<?> subNodes = rootNode.breadthFirstEnumeration();
		while (subNodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) subNodes.nextElement();
			((PaletteNode) node.getUserObject()).setVisible(true);
		}
	}

	/**
	 * Get the first node matched.
	 * 
	 * If there is a selected path we should look there first.
	 */
	private DefaultMutableTreeNode getFirstMatchedNode(String matchTerm) {
		DefaultMutableTreeNode selectedNode = getSelectedNode();
		// With no selection getSelectedNode gives the root, so this first search already covers
		// the whole tree and the fallback repeats it.
		DefaultMutableTreeNode firstNodeMatched = handleMatchingChildren(
				selectedNode, matchTerm, matcher);
		if (firstNodeMatched != null) {
			return firstNodeMatched;
		}

		// A second full pass from the root also overwrites the visibility set by the failed
		// subtree pass.
		return handleMatchingChildren(rootNode, matchTerm, matcher);
	}

	/**
	 * Get the currently selected node.
	 */
	private DefaultMutableTreeNode getSelectedNode() {
		TreePath selectedNodePath = productPaletteTree.getSelectionPath();
		if (selectedNodePath == null) {
			return rootNode;
		} else {
			return (DefaultMutableTreeNode) selectedNodePath.getLastPathComponent();
		}
	}

}
