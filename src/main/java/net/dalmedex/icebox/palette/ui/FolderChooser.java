/*
 * Shows the palette's category tree in a panel with a label and a New Folder button, letting the
 * user pick one folder or add a child folder under the selected one. Each tree selection change is
 * passed to the registered FolderSelectionListeners, one of which the chooser adds itself to
 * enable the button only while isSelectionValid holds. A new folder goes into the shared palette
 * tree from ProductPaletteUtilities, then this tree's model is reloaded. The tree must exist
 * before the button is built, because the button's state reads the tree selection.
 */
package net.dalmedex.icebox.palette.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.palette.Category;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

import org.apache.log4j.Logger;

public class FolderChooser {

	private static final String NEW_FOLDER_DIALOG_TITLE = "New Folder";
	private static final String NEW_FOLDER_DIALOG_TEXT = "Folder Name:";
	private static final String DUPLICATE_CATEGORY_MESSAGE = "A Style or Typical with that name already exists in the selected folder.";
	private static final String DUPLICATE_CATEGORY_TITLE = "Style or Typical already exists";
	private static Logger logger = Logger.getLogger(FolderChooser.class);

	// GUI elements
	private static final String FOLDER = "Folder:";
	private static final String NEW_FOLDER = "New Folder...";
	private TreeNode rootNode;
	private JTree paletteTree;
	private JButton newFolderButton = new JButton(NEW_FOLDER);
	private String rootFilterNodeName;
	private JPanel guiPanel;

	/**
	 * Listeners are notified in registration order; the tree listener iterates this collection, so
	 * a listener must not add or remove listeners while being notified.
	 */
	private Collection<FolderSelectionListener> listeners = new Vector<FolderSelectionListener>();

	public FolderChooser(TreePath selectedPath, String rootFilterNodeName) {
		this(ProductPaletteUtilities.convertPath(selectedPath), rootFilterNodeName);
	}
	
	public FolderChooser(String selectedPath, String rootFilterNodeName) {
		// rootNode and rootFilterNodeName must be set before init, which builds the tree from
		// rootNode and checks selections against the filter name.
		TreeNode currentRoot = ProductPaletteUtilities.getPaletteTree().getRootNode();
		this.rootNode = currentRoot;
		this.rootFilterNodeName = rootFilterNodeName;
		init(selectedPath);
	}

	private void init(String selectedPath) {
		JLabel folderLabel = new JLabel(FOLDER);
		JTree productFolderTree = getPaletteTree(selectedPath);
		JScrollPane treeScrollPane = new JScrollPane(productFolderTree);

		GridBagLayout gridbag = new GridBagLayout();
		// One column and five rows: label, 3-pixel gap, tree, 3-pixel gap, button; only the tree
		// row has weight, so it takes all extra height.
		int[] gridWidths = { 100 };
		double[] columnWeights = { 1.0 };
		int[] heights = { 10, 3, 50, 3, 10 };
		double[] rowWeights = { .0, .0, 1, .0, .0 };
		gridbag.rowWeights = rowWeights;
		gridbag.rowHeights = heights;
		gridbag.columnWeights = columnWeights;
		gridbag.columnWidths = gridWidths;

		guiPanel = new JPanel();
		guiPanel.setOpaque(false);
		guiPanel.setLayout(gridbag);

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;
		guiPanel.add(folderLabel, c);

		c.gridy = 2;
		guiPanel.add(treeScrollPane, c);

		// The button keeps its preferred size at the left edge instead of stretching like the
		// label and tree.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 4;
		guiPanel.add(createNewFolderButton(), c);

	}

	private JButton createNewFolderButton() {
		newFolderButton.setEnabled(false);

		newFolderButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Get the folder name
				String folderName = IceOptionPane.showInputDialog(guiPanel, NEW_FOLDER_DIALOG_TEXT,
						NEW_FOLDER_DIALOG_TITLE, JOptionPane.PLAIN_MESSAGE);
				// A null result means the dialog was cancelled, so nothing is created.
				if (folderName == null) {
					return;
				}

				folderName = folderName.trim();
				// New Folder
				DefaultMutableTreeNode pathNode = (DefaultMutableTreeNode) paletteTree.getLastSelectedPathComponent();
				Category categoryOfLastPathNode = (Category) pathNode.getUserObject();
				// The new folder's path is the selected category's path plus the selected category itself
				LinkedList<String> newFolderPath = new LinkedList<String>();
				// For example, a selected category with path [A, B] and name C gives the new
				// folder the path [A, B, C].
				newFolderPath.addAll(categoryOfLastPathNode.getPath());
				newFolderPath.add(categoryOfLastPathNode.getName());
				
				Category newFolder = new Category(newFolderPath, folderName, false);

				// A non-null result means the selected node already has a child with this name, so
				// a duplicate error is shown and nothing is added.
				DefaultMutableTreeNode newFolderNode = ProductPaletteUtilities.getNode(pathNode, folderName, false);
				if (newFolderNode != null) {
					IceOptionPane.showMessageDialog(null, DUPLICATE_CATEGORY_MESSAGE, DUPLICATE_CATEGORY_TITLE, JOptionPane.ERROR_MESSAGE);
					return;
				}

				ProductPaletteUtilities.getPaletteTree().addToTree(newFolder, pathNode);
				// Reloading makes this tree show the node just added to the shared palette tree;
				// the selection then moves to the parent's last child.
				TreeModel model = paletteTree.getModel();
				if (model instanceof DefaultTreeModel) {
					((DefaultTreeModel) model).reload();
				}
				ProductPaletteUtilities.setSelectionPathToLastChild(pathNode, paletteTree);
			}
		});

		// If any other components cause the selection change check to see if we
		// can set the new folder button
		addSelectionListener(new FolderSelectionListener() {
			public void folderSelectionChanged() {
				newFolderButton.setEnabled(isSelectionValidForNewFolder());
			}
		});
		// The listener above is registered after the tree set its initial selection, so the
		// starting state is set here directly.
		newFolderButton.setEnabled(isSelectionValidForNewFolder());
		return newFolderButton;
	}

	private JTree getPaletteTree(String selectedPath) {
		// The tree is built once; later calls return it unchanged and ignore selectedPath.
		if (paletteTree == null) {
			paletteTree = ProductPaletteUtilities.getProductPaletteTree(rootNode);
			paletteTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			paletteTree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent event) {
					// Notify all listeners
					for (Iterator i = listeners.iterator(); i.hasNext();) {
						FolderSelectionListener listener = (FolderSelectionListener) i.next();
						listener.folderSelectionChanged();
					}
				}
			});

			TreePath selectionPath = ProductPaletteUtilities.constructTreePath(rootNode, selectedPath);
			paletteTree.setSelectionPath(selectionPath);
		}
		return paletteTree;
	}

	private boolean isSelectionValidForNewFolder() {
		// We can create a new folder item if we made a selection that
		// is not in the root item of the tree
		return isSelectionValid();
	}

	/**
	 * False when there is no selection, or when the selection is the root or a direct child of it
	 * whose name matches rootFilterNodeName ignoring case. For example, [root, Typicals] with
	 * filter "typicals" is rejected, while [root, Typicals, Doors] has three components and is
	 * accepted.
	 */
	public boolean isSelectionValid() {
		TreePath path = getSelectionPath();
		if (path == null) {
			return false;
		}
		Object selectedItem = path.getLastPathComponent();
		if (selectedItem == null) {
			return false;
		}
		String selectedItemName = selectedItem.toString();
		if ((path.getPathCount() <= 2) && (selectedItemName != null)
				&& (selectedItemName.equalsIgnoreCase(rootFilterNodeName))) {
			return false;
		}
		return true;
	}

	public void addSelectionListener(FolderSelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionListener(FolderSelectionListener listener) {
		listeners.remove(listener);
	}

	public TreePath getSelectionPath() {
		return paletteTree.getSelectionPath();
	}

	public Component getGuiPanel() {
		return this.guiPanel;
	}
	
	public String getSelectionPathAsString() {
		return ProductPaletteUtilities.convertPath(getSelectionPath());
	}
}
