/*
 * Provides a single floating window that filters an import tree down to the catalog parts whose
 * text matches one or more typed terms. newSearch binds the window to a JTree and its root node,
 * and startSearch runs on a button click or on Enter while the button has focus. Each search first
 * puts back any nodes the previous search removed and collapses the tree. It then walks the bound
 * subtree for matching part leaves and removes their non-matching siblings from the tree model.
 * The removed paths and their indices are kept in fields so the next search can reinsert them.
 */
package net.dalmedex.icebox.dataimport.ice;

import org.apache.log4j.Logger;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.utilities.GuiUtilities;

/**
 * The slide frame for search of part name or description for import catalog  
 */

public class CatalogImportSearchFrame extends JFrame {

	private static final long serialVersionUID = 4054236776002498519L;
	
	private static Logger logger = Logger.getLogger(CatalogImportSearchFrame.class);
	
	/**
	 * Width 400 and height 300 at the origin; the window is then centered on screen after
	 * setBounds gives it this size.
	 */
	private static final Rectangle WINDOW_DIMENSION = new Rectangle(400,300);
	private static final Insets INSETS = new Insets(3, 3, 3, 3);
	/**
	 * startSearch sets SEARCH_RUNNING before its scan, and the scan loop continues only while the
	 * state still equals it.
	 */
	private static final int SEARCH_RUNNING = 0;
	private static final int SEARCH_INIT = 3;

	/**
	 * Lazily created shared instance, so every caller of getCatalogImportSearchFrame works with
	 * the same window and the same saved search state.
	 */
	private static CatalogImportSearchFrame searchFrame = null;
	private JTextArea nameField;
	private JButton searchButton;
	private DefaultMutableTreeNode currentSearchNode;
	private DefaultMutableTreeNode mainSearchNode;
	private int searchState;
	private JTree searchOriginTree;
	/**
	 * True once a search has removed at least one node from the tree model; the next search then
	 * reinserts the saved nodes before scanning.
	 */
	private boolean isChange=false;
	/**
	 * Parallel to todelNodeIndexArr: entry k is the path of a removed node, and todelNodeIndexArr
	 * entry k is its index under its parent when it was collected.
	 */
	Vector<TreePath> todelTreePathArr=new Vector<TreePath>();
	/**
	 * Paths of the part leaves matched by the current search; it is cleared at the start of each
	 * search and read by isOnKeptPath.
	 */
	Vector<TreePath> tokeepTreePathArr=new Vector<TreePath>();
	Vector<Integer> todelNodeIndexArr=new Vector<Integer>();

	private CatalogImportSearchFrame(){
		init();
		searchState = SEARCH_INIT;
	}
	
	/**
	 * Builds the window on first use only; newSearch must still be called on the result before a
	 * search can run.
	 */
	public static CatalogImportSearchFrame getCatalogImportSearchFrame(){
		if(searchFrame == null){
			searchFrame = new CatalogImportSearchFrame();
		}
		
		return searchFrame;
	}
	
/**
 * Builds the layout, which is an empty top panel above a bordered panel holding the label and text
 * area with the Search button below them, and wires the button to startSearch.
 */
@SuppressWarnings("serial")
public void init(){
	this.setIconImage(IceBoxConstants.ICEBOX_IMAGE);

	EnterKeyListener enterKeyListener = new EnterKeyListener();
	   
        // build top panel
        JPanel topPanel = new JPanel(new GridBagLayout());
        
        GridBagConstraints topPanelConstraints = new GridBagConstraints();
        topPanelConstraints.gridx = GridBagConstraints.RELATIVE;
        topPanelConstraints.gridy = 0;
        
        // build the west panel
        JPanel westPanel = new JPanel(new GridBagLayout());
       
	JLabel nameLabel = new JLabel("Part Number or Description");
        // A multi-line text area rather than a field, so Enter here adds a new line, and
        // startSearch treats each line as a separate search term.
        nameField = new JTextArea("",10,10);
        JScrollPane editPane = new JScrollPane(nameField);
        GridBagConstraints constraints = new GridBagConstraints();
	constraints.gridx = GridBagConstraints.RELATIVE;
	// gridy starts at GridBagConstraints.RELATIVE, which is -1, so this increment puts the label
	// on row 0 and the next one puts the text area on row 1.
	constraints.gridy++;
	constraints.gridwidth = 1;
	constraints.weightx = 0;
	westPanel.add(nameLabel, constraints);

	constraints.gridy++;
	constraints.gridwidth = 9;
	constraints.weightx = 1;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	westPanel.add(editPane, constraints);
	
	JPanel eastPanel = new JPanel(new GridBagLayout());
        searchButton = new JButton("Search");
        
        constraints = new GridBagConstraints();
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.weighty = 1;
 
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = INSETS;
        eastPanel.add(searchButton, constraints);
	
	JPanel defaultsPanel = new JPanel(new GridBagLayout());
        defaultsPanel.setBorder(new LineBorder(Color.GRAY));
    
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = 10;
        constraints.gridheight = 3;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = INSETS;
        defaultsPanel.add(westPanel, constraints);
        
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.EAST;
        defaultsPanel.add(eastPanel, constraints);
        
        /* Create the root panel and add the various pieces into it. */
        JPanel rootPanel = new JPanel(new GridBagLayout());
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = 10;
        constraints.gridheight = 1;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = INSETS;
        rootPanel.add(topPanel, constraints);
        
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.CENTER;
        rootPanel.add(defaultsPanel, constraints);

        this.add(rootPanel);
        
	searchButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
			startSearch();
		}
	});
	// Lets Enter start a search while the Search button has keyboard focus; Enter typed in the
	// text area only adds a line.
	searchButton.addKeyListener(enterKeyListener);
	
	this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	this.setBounds(WINDOW_DIMENSION);
	GuiUtilities.setLocationToCenter(this);
}

/**
 * Points the search scope back at the root given to newSearch.
 */
private void startNewSearch(){
	searchState = SEARCH_INIT;
	setCurrentSearchNode(mainSearchNode);
}


/**
 * Restores, collapses, scans, then prunes, in that order. Reinsertion must come before the scan so
 * nodes hidden by the last search can match again. Removal must come after the scan so the kept
 * paths are known.
 */
private void startSearch(){
	String searchString = nameField.getText().trim();
	tokeepTreePathArr.clear();
	// Reinserts in the same order the nodes were removed, so each stored index is valid again by
	// the time its node goes back. For example, removing siblings at 0 then 1 and reinserting at 0
	// then 1 rebuilds the original order.
	if(isChange){
	   // Restore the deleted node when it can't be found 
	   DefaultTreeModel model = (DefaultTreeModel)searchOriginTree.getModel();
	   int k=0;
	   for(TreePath erasedTreePath:todelTreePathArr){
		 DefaultMutableTreeNode parentNode=(DefaultMutableTreeNode)erasedTreePath.getParentPath().getLastPathComponent();
		 model.insertNodeInto((MutableTreeNode)erasedTreePath.getLastPathComponent(), parentNode, todelNodeIndexArr.get(k));
		 k++;
	   }
	   isChange=false;
	}
	searchOriginTree.clearSelection();
	TreeNode rootModifiedTree=(TreeNode)searchOriginTree.getModel().getRoot();
	TreePath pathOriginalTreeRoot= new TreePath(rootModifiedTree);
	// Passing the root with false leaves the root expanded and every deeper node collapsed, so
	// only matches scrolled into view below open their branches.
	expandAll(searchOriginTree,  pathOriginalTreeRoot, false);
	  		   
	searchState = SEARCH_RUNNING;
	SIFPart part;
	String value;
	String[] valueArray;
	// Breadth-first from the current scope node; the scan reads the tree but does not change it,
	// so the enumeration stays valid.
	Enumeration<?> nodeEnum = currentSearchNode.breadthFirstEnumeration();
	while(nodeEnum.hasMoreElements() && searchState == SEARCH_RUNNING){
	    
		DefaultMutableTreeNode partNode = (DefaultMutableTreeNode) nodeEnum.nextElement();
		// SIFPart and Folder both return themselves as user object, so only leaves are tested here
		// and folder nodes are never matched by name.
		if(!partNode.isLeaf()) {
			continue;          // ignore non-leaf node since they are subfolders or type
		}
		Object node = partNode.getUserObject();
		if(node instanceof SIFPart){
			part = (SIFPart) node;
			value = part.toString();
			// With blank input nothing is kept, so the pruning step removes nothing and the whole
			// tree stays visible.
			if(!searchString.equals("")){
				// Each line is one term, and a leaf is kept when any term matches. For example,
				// "abc\n xy " yields the trimmed terms "abc" and "xy".
				valueArray = searchString.split("\n");
				   
				TreeNode[] treeEle=part.getPath();		// save the selected node's path
				TreePath pathForTheNode= new TreePath(treeEle ); 
				for(String val:valueArray){
					if(val != null){
						val = val.trim();	
					}
					// Case-insensitive substring test against toString, which is "partName
					// (description)", so a term can match either part. A leaf matching two terms
					// is added twice.
					if(value.toLowerCase().contains(val.toLowerCase()) && !val.equals("")){
					  	searchOriginTree.scrollPathToVisible(pathForTheNode);
					  	tokeepTreePathArr.add(pathForTheNode);
					}
				}   
			}
		}
	    
	}
	
	//remove the nodes which does not match the find string 
	DefaultTreeModel model = (DefaultTreeModel)searchOriginTree.getModel();
	
	todelTreePathArr.clear();
	todelNodeIndexArr.clear();
	
	// For each kept leaf, looks at every sibling under the same parent and marks those not on a
	// kept path for removal. Nodes under parents that hold no kept leaf are not touched.
	for(TreePath treePath:tokeepTreePathArr){
		DefaultMutableTreeNode parentNode=(DefaultMutableTreeNode)treePath.getParentPath().getLastPathComponent();
	    Enumeration orgModifiedTreeNode = parentNode.children();
	    while(orgModifiedTreeNode.hasMoreElements()){
	    	MutableTreeNode childMutableTreeNode=(MutableTreeNode)orgModifiedTreeNode.nextElement();
	    	// The index is taken before any removal, so reinsertion in list order puts each node
	    	// back where it was.
	    	int nodeIndex=parentNode.getIndex(childMutableTreeNode);
	    	TreePath childTreePath=treePath.getParentPath().pathByAddingChild(childMutableTreeNode);
	    	if(!isOnKeptPath(childTreePath)){
	    		todelNodeIndexArr.add(nodeIndex);
	    		todelTreePathArr.add(childTreePath);
	    	}
	    }
	}
	
	int t=0; 
	for(TreePath todelTree:todelTreePathArr){
	    MutableTreeNode childMutableTreeNodeinner=(MutableTreeNode)todelTree.getLastPathComponent();
	    // The same sibling can be collected once per kept leaf sharing its parent; after the first
	    // removal its parent is null, so later entries for it are skipped here.
	    if(childMutableTreeNodeinner.getParent() != null) {
		model.removeNodeFromParent(childMutableTreeNodeinner);
		// t only limits this to the first successful removal; isChange stays false when nothing
		// was removed.
		if (t==0){
		  isChange=true;	
			t++;
		   }
		}
	}
	searchOriginTree.repaint();
}

private void setCurrentSearchNode(DefaultMutableTreeNode node){
	currentSearchNode = node;
}

/**
 * TreePath.isDescendant is true when the kept path equals the given path or lies below it, so a
 * sibling is kept if it is a matched leaf or an ancestor of one.
 */
private boolean isOnKeptPath(TreePath path){
	for(TreePath keptPath:tokeepTreePathArr){
		if(path.isDescendant(keptPath)){
			return true;
		}
	}
	return false;
}

/**
 * This has to be called so that the search frame knows the root node and the tree in which 
 * the import data is located. It all starts from this tree and open specially for floating search frame
 * use from the import tab.  It also resets the text box.
 * @param root
 */

public void newSearch(DefaultMutableTreeNode root,JTree origianlSearchTree){
  // startSearch dereferences searchOriginTree and currentSearchNode, so this must run at least
  // once before any search.
  mainSearchNode = root;
  searchOriginTree= origianlSearchTree;
  nameField.setText("");
  startNewSearch();
}

/**
 * It is a recursive function used to expand the data in the tree model
 * @param tree : JTree class object
 * @param parent : TreePath object which is a path to a node
 * @param expand : Boolean to set the node expand or not
 */

 private void expandAll(JTree tree, TreePath parent, boolean expand) {
   
	// Walks depth-first and applies the expand or collapse to children before their parent.
	TreeNode node=(TreeNode)parent.getLastPathComponent();
    if (node.getChildCount() >= 0) {
      Enumeration<?> e = node.children();
      while (e.hasMoreElements()) {
    	TreeNode n = (TreeNode)e.nextElement();
        TreePath path = parent.pathByAddingChild(n);
        // Reassigns the flag inside the loop, so for any node with children the passed value is
        // ignored. Only the root, which has no parent, ends up expanded. A node without children
        // keeps the value it was given.
        if(node.getParent() == null)
        expand = true;
        else
        expand = false;
        expandAll(tree, path, expand);
      }
    }
    if (expand) {
      tree.expandPath(parent);
    } else {
      tree.collapsePath(parent);
    }
 }
	
/**
 * Key handler attached to the Search button; only Enter on key press acts.
 */
@SuppressWarnings("unused")
private class EnterKeyListener implements KeyListener{
	
	public void keyPressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ENTER){
			startSearch();
		}
		
	}
	
	public void keyReleased(KeyEvent e){
		
	}
	
	public void keyTyped(KeyEvent e){
		
	}
	
}

}
