package net.dalmedex.icebox.catalogWizard.utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Panel showing a directory tree whose root node is an "Up One Level" control. A hidden parallel
 * tree under rootPathNode holds each entry's full path at the same child positions as the
 * displayed names.
 */
public class FileSystemTree extends JPanel {	

	private static final long serialVersionUID = 7990802429867317095L;

	// Stored node that was last selected by the user
	private DefaultMutableTreeNode selectedNode;

	// Current path to start building tree from
	private String topDirectory = "";

	/*
	 * Variable to hold the root node of a separate JTree that "holds" all the parent file and folder nodes in
	 * a structured fashion.  This tree and the JTree (below) must be the same.
	 */
	private DefaultMutableTreeNode rootPathNode;
	
	/**
	 * Variable to construct the tree model
	 */
	private DefaultTreeModel treeModel;
	
	/**
	 * Variable for shown tree structure
	 */
	private DefaultMutableTreeNode rootNode;

	// Variable of the JTree
	private JTree tree; 
	
	/**
	 * Default Constructor
	 */
	public FileSystemTree() {
		
		// Call to private section for building the GUI components
		buildComponents();			
		
		// Call to private section for grouping all the GUI components into the panel
		addComponents();		
	}
	
	/**
	 * Both selection and expansion run processTree, so a node's children are filled in only when
	 * the user reaches it.
	 */
	private void buildComponents() {
		
		// Build the root node of the tree with the default text
		rootNode = new DefaultMutableTreeNode("Up One Level");
		
		// Pass in the root node of the tree to contruct the model
		treeModel = new DefaultTreeModel(rootNode); 
		
		// Build the root node of the path tree with the default text
		rootPathNode = new DefaultMutableTreeNode("Up One Level");
		
		// Construct the tree with the model
		tree = new JTree(treeModel);
		
		// Add a tree structure listener to handle user tree selections
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
				// Retrieve the last element of the tree selection that the user selected
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) evt.getPath().getLastPathComponent();
									
				// Call to private section to call the process tree
				processTree(node);
			}
		});
		
		// Add a tree listener to handle user expansion requests by
		// populating the children before expanding the node
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeCollapsed(TreeExpansionEvent evt) {
				// Nothing to do on collapse
			}

			public void treeExpanded(TreeExpansionEvent evt) {
				// Retrieve the last element of the tree expansion that the user selected
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) evt.getPath().getLastPathComponent();
									
				// Expanding fills in the node but keeps the stored selection
				DefaultMutableTreeNode lastSelected = selectedNode;
				// Call to private section to call the process tree
				processTree(node);
				selectedNode = lastSelected;
			}			
		});	
	}

	/**
	 * Selecting the root moves the whole tree to the parent directory. Any other node is filled in
	 * from the path stored at the same position in the path tree.
	 */
	private void processTree(DefaultMutableTreeNode node) {
		// Retrieve the selected node
		selectedNode = node;
		
		//Determination if the selected top node was the tree root node
		if (selectedNode.equals(rootNode)) {
			System.out.println("Go up one level");
			// At a filesystem root getParent() is null, so the tree stays as it is.
			File file = new File(topDirectory);
			if (file.getParent() != null) {
				setTop(new File(file.getParent())); 
			}
		} else {
			// Depth 0 to 2 adds the node's entries and their entries, so new subdirectories
			// already have children to show.
			DefaultMutableTreeNode pathNode = getInfoNodeAt(selectedNode);
			//Call to rebuild the directory tree
			addNodes(selectedNode, pathNode, new File(pathNode.toString()), 0, 2);
		}
	}
	
	/**
	 * getIndexPathOfNode retrieves the index path of the selected node in the tree
	 * @param node      node to calculate its index path
	 * @return          ArrayList of child indices from the root down to the selected node
	 */
	private ArrayList<Integer> getIndexPathOfNode(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode parent;
		DefaultMutableTreeNode childToAdd;
		
		// This works from selectedNode, not the argument. It returns null until something is
		// selected, and getInfoNodeAt maps that to the path root.
		if (selectedNode == null) {
			return null;
		}
		
		//Retrieve the selected nodes node path
		TreeNode[] nodePath = selectedNode.getPath();
		
		/*
		 * The purpose of this call is so that we can get an indexed list of the primary node that the
		 * explicit parent node is a derivative of. 
		 */
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		
		// The root has no parent, so the list holds one child index per level below the root. For
		// example, the third child of the root's second child gives [1, 2], and the root itself
		// gives an empty list.
		for (int x=0; x<nodePath.length; x++) {
			parent = (DefaultMutableTreeNode) nodePath[x].getParent();
			if (parent != null) {
				childToAdd = (DefaultMutableTreeNode) nodePath[x];
				indexList.add(parent.getIndex(childToAdd));
			}
		}
		
		return indexList;
	}

	/**
	 * Get the accompanying node in the path tree based upon the currently selected node
	 * from the standard extraction tree.
	 *
	 * @param node node from which to retrieve the spelling from.
	 * @return	node from which the spelling or value was selected
	 */
	private DefaultMutableTreeNode getInfoNodeAt(DefaultMutableTreeNode node) {
							
			//Retrieve the indexed node path of the selected tree object
			ArrayList indexList = (ArrayList) getIndexPathOfNode(node);
			DefaultMutableTreeNode targetNode = null;
			
			//Determine if the index list is null (for the first list value)
			if (indexList == null) {
				// With nothing selected, the path root stands in for the selection.
				targetNode = rootPathNode;
			} else {
				targetNode = getNode(indexList, rootPathNode);
			}

			//return the targetNode
			return targetNode;
	}

	/**
	 * Walk down the tree from the given node using the indices of the index list
	 * to find the child that corresponds with this tree's current node.
	 * Keep walking and indexing if there are more indices in the list and this node has
	 * children.
	 *
	 * @param indexList array list of node path indices
	 * @param node starting point for searching through the tree
	 * @return node matching the indices list
	 */
	private DefaultMutableTreeNode getNode(ArrayList<Integer> indexList, DefaultMutableTreeNode node) {
		// Consumes indexList from the front, so the caller's list is emptied. The walk stops early
		// at a node with no children and returns the deepest node reached. An empty list returns
		// the starting node.
		DefaultMutableTreeNode targetNode = node;
        DefaultMutableTreeNode temp = null;
        int index;

        if (indexList.size() > 0 && node != null) {
            index = indexList.get(0).intValue();
            indexList.remove(0);
            if (node.getChildCount()>0) {
                temp = getNode(indexList, (DefaultMutableTreeNode)node.getChildAt(index));
            }
            targetNode = (temp != null)? temp: node;
        }
        return targetNode;
	}

	
	/**
	 * Private method to rebuild the components back into the expected panel layout.
	 */
	private void addComponents() {
		setLayout(new BorderLayout());
		add("Center", new JScrollPane(tree));
	}
	
	//********************************************************************************************************
	/**
	 * Allows calling class to define the root point of the directory tree
	 * @param topDirectory
	 */
	public void setTop(File topDirectory) {
		// Both trees are cleared and rebuilt together so child positions keep matching between
		// them.
		this.topDirectory = topDirectory.getAbsolutePath();
		rootNode.removeAllChildren(); //Empty the top node
		rootPathNode.removeAllChildren(); //Empty the path node (that really is never displayed in the gui)
		// setRoot with the same root node still notifies the model's listeners, so the JTree
		// redraws the rebuilt structure.
		treeModel.setRoot(addNodes(rootNode, rootPathNode, topDirectory, 0, 2));
		tree.expandRow(0);
		return;
	}

	/**
	 * Allows the calling class to retrieve the last node that was selected by the user in the directory tree
	 * @return DefaultMutableTreeNode value
	 */
	public DefaultMutableTreeNode getSelectedNode() {
		return selectedNode;
	}

	/**
	 * Retrieves the name (string) of ONLY the last level in the directory tree.
	 * @return String value
	 */
	public String getSelectedNodeName() {
		
		// Make sure the node isn't null
		if (selectedNode != null) {
			
			// Retrieve the name of the current level selected
			return selectedNode.toString();
		} else {
			// Empty string when nothing has been selected yet.
			return "";	
		}
	}

	/**
	 * Retrieves the full path (value) of the last node that the user selected in the directory tree.
	 * @return String value
	 */
	public String getSelectedNodePath() {
		
		// Retrieve the corresponding child tree node ...
		DefaultMutableTreeNode pathNode = getInfoNodeAt(selectedNode);
		
		// Make sure the node isn't null ...
		if (pathNode != null) {
			
			// Retrieve the path from the path tree
			return pathNode.toString();
		} else {
			return "";
		}
	}	

	/**
	 * Build the tree nodes
	 * @param top		tree node to attach new children too.
	 * @param pathTop	clone of the tree node (above) to attach path information too.
	 * @param root		directory file from which the path is built.
	 * @param curDepth	current depth of the path from the root level (called recusively by traversing down the hierarchy)
	 * @param maxDepth	maximum depth from which the tree can be built.
	 * @return	DefaultMutableTreeNode value
	 */
	private DefaultMutableTreeNode addNodes(DefaultMutableTreeNode top, DefaultMutableTreeNode pathTop, File root, int curDepth, int maxDepth) {
		// Adds matching children under top and pathTop for the directory root, directories first
		// and then files. It descends while curDepth < maxDepth, so depth 0 with max 2 adds the
		// entries of root and of each subdirectory, but nothing deeper. top is returned in every
		// case.
		DefaultMutableTreeNode node = null;
		DefaultMutableTreeNode pathNode = null;
		
		if (curDepth < maxDepth) {

			//Retrieve path from file
			String strPath = root.getPath();
			
			//Retrieve the contents of the path
			String[] paths = root.list();
	
			//Construct two sets to hold the seperated directories and files
			ArrayList<String> matrixDirs = new ArrayList<String>();
			ArrayList<String> matrixFiles = new ArrayList<String>();
	
			//Perform a test to make sure there are valid contents to process first.
			if (paths != null && paths.length >0) {
				
				//Loop through the contents
				for (int i = 0; i < paths.length; i++) {
					
					//Construct the true directory from each of the top level root directories
					String path = strPath + File.separator + paths[i];
					
					//Construct a new file structure at the physical level
					File f = new File(path);
					
					//Sort existing entries into directories and files
					if (f.exists() && f.isDirectory()) {
						// Entries that exist neither as a directory nor as a regular file are left
						// out of both trees.
						matrixDirs.add(paths[i]);
					} else if (f.exists() && f.isFile()) {
						matrixFiles.add(paths[i]);
					}
				}
		
				/*
				 * Add a node per directory, reusing an existing child with the same name,
				 * and descend into it up to the maximum depth.
				 */		
				for (int x = 0; x < matrixDirs.size(); x++) {
					if (!matrixDirs.get(x).toString().equals("")) {
		
						node =  new DefaultMutableTreeNode(matrixDirs.get(x));
						pathNode =  new DefaultMutableTreeNode(strPath + File.separator + matrixDirs.get(x));
		
						// Reuses a displayed child with the same name rather than adding a second
						// one. add() on an existing child moves it to the end.
						for (int z = 0; z < top.getChildCount(); z++) {
		
							if (top.getChildAt(z).toString().equals(node.toString())) {
								node = (DefaultMutableTreeNode) top.getChildAt(z);
								pathNode = (DefaultMutableTreeNode) pathTop.getChildAt(z);
							}
						}
		
						String pathStr = strPath + File.separator + matrixDirs.get(x);
						File fileRef = new File(pathStr);
		
						if (fileRef.exists() && fileRef.isDirectory()) {
							// The recursion passes a fixed limit of 2, not the maxDepth argument.
							node = addNodes(node, pathNode, (new File(pathStr)), curDepth + 1, 2);
						}
		
						// The path node and display node are appended in the same order, so child
						// index i refers to the same entry in both trees.
						pathTop.add(pathNode);
						top.add(node);
					}
				}
				
				for (int j = 0; j < matrixFiles.size(); j++) {
					DefaultMutableTreeNode fileNode =  new DefaultMutableTreeNode(matrixFiles.get(j));
					DefaultMutableTreeNode filePathNode =  new DefaultMutableTreeNode(strPath + File.separator + matrixFiles.get(j));
					
					for (int z = 0; z < top.getChildCount(); z++) {
						if (top.getChildAt(z).toString().equals(fileNode.toString())) {
							fileNode = (DefaultMutableTreeNode) top.getChildAt(z);
							filePathNode = (DefaultMutableTreeNode) pathTop.getChildAt(z);
						}
					}
					
					pathTop.add(filePathNode);
					top.add(fileNode);
				}
			
				return top;
				
			} else {
					// Reached when list() returns null (not a directory, or unreadable) or the
					// directory is empty. top is returned unchanged.
					return top;
			}	
		} else {
				return top;
		}
	}
	
	/**
	 * Overrides method to set minimum size
	 */
	public Dimension getMinimumSize() {
		// Minimum and preferred sizes are both fixed at 200 x 400.
		return new Dimension(200, 400);
	}

	/**
	 * Overrides method to set the preferred (or maximum size)
	 */
	public Dimension getPreferredSize() {
		return new Dimension(200, 400);
	}
	
	/**
	 * Main test client method
	 * @param args array of parameters (if needed)
	 */
	static public void main(String[] args) {
		JFrame f = new JFrame();

		f.setLayout(new BorderLayout());

		FileSystemTree StreeView = new FileSystemTree();
		// If this directory is missing, list() returns null and the tree shows only the root node.
		StreeView.setTop(new File("C:\\Import"));
		f.add(StreeView);

		f.setVisible(true);        

		// Packing after setVisible resizes the frame that is already showing to fit the panel's
		// 200 x 400 preferred size.
		f.pack(); //Sets size to a reasonable default.
	}
	
}
