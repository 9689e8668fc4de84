/*
 * Builds a Swing window showing unmapped options as a tree. Callers queue options by namespace
 * with addUnMappedUV3, then compileReport groups each namespace by ASE asset into Report,
 * namespace, asset and option levels. showReportWindow must run first, because init creates the
 * frame, glass pane and tree that the progress setters, enableProgressBar and refreshTree use. A
 * will-expand listener fills TypeNode subtrees one level ahead as the user opens them.
 */
package net.lanmerex.icelib.ui.dataEditor.sifimport;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.common.ui.GlassPane;

import org.apache.log4j.Logger;

public class SIFAnalysisReport {
	private static Logger logger = Logger.getLogger(SIFAnalysisReport.class);
	
	/**
	 * Maps each namespace to its unmapped options in the order they were added. Duplicates are
	 * kept.
	 */
	private Map<String, List<OptionObject>> unmapped;
	private Map<String, TypeNode> types;
	/**
	 * Holds hash codes of nodes whose expansion has already been processed, so each node is
	 * handled at most once. DefaultMutableTreeNode does not override hashCode, so these are
	 * identity hashes.
	 */
	private SortedSet<Integer> expandedTrees;
	private JFrame frame;
	private DefaultMutableTreeNode root;
	private JTree tree;
	private JTextField filterField;
	private SIFConfiguration sifConfig;
	private GlassPane progress;
	
	public SIFAnalysisReport(Map<String, TypeNode> types, SIFConfiguration sifConfig) {
		this.sifConfig = sifConfig;
		this.types = types;
		unmapped = new HashMap<String, List<OptionObject>>();
		expandedTrees = new TreeSet<Integer>();
	}
	
	private void init() {
		frame = new JFrame("SIF Analysis Report");
		progress = new GlassPane("Loading Databases");
		frame.setGlassPane(progress);
		
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout();
		frame.getContentPane().setLayout(layout);
		
		filterField = new JTextField();
		filterField.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) { }
			@Override
			public void keyReleased(KeyEvent e) { }
			@Override
			public void keyTyped(KeyEvent e) { }
			
		});
        // The filter field sits in row 0, spans 10 columns and stretches only horizontally.
        c.gridy = 0; c.gridx = 0;
        c.anchor = GridBagConstraints.NORTHWEST; 
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 10;
        c.gridheight = 1;
        c.weightx = 0; c.weighty = 0;
        frame.getContentPane().add(filterField, c);
 
		tree = new JTree();
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {

			@Override
			public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
			}

			@Override
			public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
				// Set.add returns false for a node seen before, so re-expanding a node does
				// nothing.
				if (!expandedTrees.add(node.hashCode())) return;
				
		    	if (!(node.isLeaf()) && node.getUserObject() instanceof TypeNode) {
		    		// Populate the next level only while all children are still unexpanded leaves
		    		if (node.getChildCount() == 0 || getLeafCount(node) != node.getChildCount()) return;
		    		// Gives each child its own children, so the children become expandable before
		    		// the user opens them.
		    		updateChildren(node);
		    		refreshTree();
		    	}	
			}
	    	
	    	// Every child's user object must be a TypeNode, otherwise the cast throws
	    	// ClassCastException.
	    	public void updateChildren(DefaultMutableTreeNode node) {
	    		for (Enumeration<?> e = node.children(); e.hasMoreElements(); ) {
					DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
					TypeNode type = (TypeNode) child.getUserObject();
					for (TypeNode childType : type.getChildren()) 
						child.add(new DefaultMutableTreeNode(childType));
				}
	    	}
	    	
			// Counts only direct children that are leaves. A count equal to the child count means
			// no child has been populated yet.
			public int getLeafCount(TreeNode node) {
				int leafCount = 0;
				for (Enumeration<?> e = node.children(); e.hasMoreElements(); ) 
					if (((TreeNode) e.nextElement()).isLeaf()) leafCount++;
				return leafCount;
			}
			
		});
		// This placeholder root is shown until compileReport replaces it.
		root = new DefaultMutableTreeNode("Loading..");
		tree.setModel(new DefaultTreeModel(root));
        // The tree takes row 1. A gridheight of 0 is GridBagConstraints.REMAINDER, and the weights
        // of 1 give it all extra space.
        c.gridy = 1; c.gridx = 0;
        c.anchor = GridBagConstraints.NORTHWEST; 
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 10;
        c.gridheight = 0;
        c.weightx = 1; c.weighty = 1;
		frame.getContentPane().add(new JScrollPane(tree), c);
		
		setFilterEnabled(false);
		
		frame.setSize(600, 500);
		// Closing this window exits the whole JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		// The glass pane stays visible until compileReport hides it.
		enableProgressBar(true);
	}
	public void setProgressTotal(int total) { progress.setMax(total); }
	public void setProgressValue(int value) { progress.setValue(value); }
	public void setProgressMessage(String value) { progress.setMessage(value); }
	/**
	 * The parameter is final so the Runnable can capture it. The change runs on the event dispatch
	 * thread.
	 */
	public void enableProgressBar(final boolean param) { 
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { frame.getGlassPane().setVisible(param); }
		});
	}
	private void setFilterEnabled(final boolean param) { 
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { filterField.setEnabled(param); }
		});
	} 
	
	// Rebuilds the tree model and re-expands the paths that were expanded before.
	public void refreshTree() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Expanded paths are read before setModel, because installing a new model resets
				// expansion state. The root field is read when this runs, so the latest root is
				// used.
				Enumeration<?> openPaths = tree.getExpandedDescendants(new TreePath(root));
				tree.setModel(new DefaultTreeModel(root));
				if (openPaths != null) while (openPaths.hasMoreElements()) tree.expandPath((TreePath) openPaths.nextElement());
			}
		});
	}
	
	/**
	 * Creates the namespace's list on first use, then appends the option.
	 */
	public void addUnMappedUV3(String namespace, OptionObject optionObject) {
		List<OptionObject> unmappedOptions = unmapped.get(namespace);
		if (unmappedOptions == null) {
			unmappedOptions = new LinkedList<OptionObject>();
			unmapped.put(namespace, unmappedOptions);
		}
		unmappedOptions.add(optionObject);
	}
	
	public void compileReport() {
		setProgressValue(-1);
		setProgressTotal(100);
		setProgressMessage("Compiling Report");
		
		// Replaces the placeholder root. For example, two options in namespace N that share asset
		// A give Report, then N, then A with two "id (description)" leaves.
		root = new DefaultMutableTreeNode("Report");
		for (String branchName : unmapped.keySet()) {
			DefaultMutableTreeNode branch = new DefaultMutableTreeNode(branchName);

			// Groups options by ASE asset. HashMap keys mean the order of asset nodes under a
			// branch is not defined.
			Map<String, List<OptionObject>> map = new HashMap<String, List<OptionObject>>();
			for (OptionObject option : unmapped.get(branchName)) {
				String ase = TypeableEntity.getASEAsset(option);
				List<OptionObject> list = map.get(ase);
				if (list == null) {
					list = new LinkedList<OptionObject>();
					map.put(ase, list);
				}
				list.add(option);
			}

			for (String ase : map.keySet()) {
				DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(ase);
				for (OptionObject option : map.get(ase)) 
					leaf.add(new DefaultMutableTreeNode(option.getId() + " (" + option.getDescription() + ")"));
				branch.add(leaf);
			}
			root.add(branch);
		}
		// Both calls queue work on the event dispatch thread, so the tree is refreshed before the
		// progress overlay is hidden.
		refreshTree();
		enableProgressBar(false);
	}
	
	public void showReportWindow() {
		try {
			// Blocks the caller until init has built the window on the event dispatch thread. An
			// interrupt or an exception thrown inside init ends the call silently.
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { init(); } });
		} catch (InterruptedException e) {
		} catch (InvocationTargetException e) {
		}
	}
	
	
}
