/*
 * Shows a frame with a button toolbar above a scrolling tree whose content comes from a
 * TreeViewNode. openView asks that node to fill a fresh root, installs it as the model and brings
 * the window forward. Refresh calls rebuildTree(), which records the expanded user objects,
 * rebuilds from the stored root and re-expands matching rows. The cell renderer and the mouse
 * listener both look up the TreeViewNode held in each DefaultMutableTreeNode and let it style its
 * row or handle the click.
 */
package net.dalmedex.icecore.basemodule.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import net.lanmerex.icelib.ui.dataEditor.DnD.DnDTree;
import net.dalmedex.icebox.utilities.Path;

public class TreeViewer extends JFrame implements WindowListener, MouseListener
{
	private JScrollPane treeScrollPane;
	private DnDTree tree;
	private TreeCellRenderer tcr = new CellRenderer();
	/**
	 * The root last passed to openView. Refresh rebuilds from it, and while it is null Refresh
	 * does nothing.
	 */
	private TreeViewNode currentRoot;
	
	public TreeViewer() throws HeadlessException {
		initialize();
	}

	private void initialize()
	{
		GridBagLayout gridBagLayout0 = new GridBagLayout();
		getContentPane().setLayout(gridBagLayout0);
		GridBagConstraints gridBagConstraints0 = new GridBagConstraints();
		int []columnWidths = new int[] { 400 };
		// Row 0 holds the toolbar at a fixed 40 px with no weight, and row 1 holds the tree with
		// all the extra height. 40 + 673 gives the 713 px frame height set below.
		int []rowHeights = new int[] { 40, 673 };
		double []columnWeights = new double[] { 1.0 };
		double []rowWeights = new double[] { 0.0, 1.0 };
		gridBagLayout0.columnWeights = columnWeights;
		gridBagLayout0.rowWeights = rowWeights;
		gridBagLayout0.rowHeights = rowHeights;
		gridBagLayout0.columnWidths = columnWidths;
		gridBagConstraints0.fill = GridBagConstraints.HORIZONTAL;
		
		setTitle("Tree View");
		setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
		setSize(400,713);
		addWindowListener(this);
		
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// This placeholder root is shown only until openView or rebuildTree installs a new model.
		root.setUserObject("(CTRL-F to search)");
		tree = new DnDTree(root);
		tree.addMouseListener(this);
		treeScrollPane = new JScrollPane(tree);
		treeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		treeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tree.setCellRenderer(tcr);
		gridBagConstraints0.gridx = 0;
		gridBagConstraints0.gridy = 0;
		gridBagConstraints0.gridheight = 1;
		gridBagConstraints0.gridwidth = 1;
		gridBagConstraints0.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(initializeToolBar(),gridBagConstraints0);
		gridBagConstraints0.gridx = 0;
		gridBagConstraints0.gridy = 1;
		gridBagConstraints0.gridheight = 1;
		gridBagConstraints0.gridwidth = 1;
		gridBagConstraints0.fill = GridBagConstraints.BOTH;
		getContentPane().add(treeScrollPane,gridBagConstraints0);
	}
	
	/**
	 * Shared by the Refresh button, so pressing it runs the same expansion-preserving rebuild as
	 * calling rebuildTree() directly.
	 */
	AbstractAction rebuildTree = new AbstractAction(){
		private static final long serialVersionUID = -2488788724895872097L;

		public void actionPerformed(ActionEvent e){
			rebuildTree();
		}
	};

	private JToolBar initializeToolBar() {
		JToolBar toolBar = new JToolBar();
		GridBagLayout gridBagLayout1 = new GridBagLayout();
		toolBar.setLayout(gridBagLayout1);
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		int []columnWidths = new int[] { 65, 65, 65, 50, 50, 50, 50 };
		int []rowHeights = new int[] { 30 };
		// The three buttons sit in columns 0 to 2, and equal weights of 0.3 split any spare
		// toolbar width evenly among them.
		double []columnWeights = new double[] { 0.3, 0.3, 0.3, 0, 0, 0, 0 };
		double []rowWeights = new double[] { 1.0 };
		gridBagLayout1.columnWeights = columnWeights;
		gridBagLayout1.rowWeights = rowWeights;
		gridBagLayout1.rowHeights = rowHeights;
		gridBagLayout1.columnWidths = columnWidths;
		gridBagConstraints1.anchor = GridBagConstraints.CENTER;
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.gridheight = 1;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		JButton jButton0 = new JButton("Expand all");
		jButton0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				expandAll();
			}
		});
		toolBar.add(jButton0,gridBagConstraints1);
		gridBagConstraints1.anchor = GridBagConstraints.CENTER;
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.gridheight = 1;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		JButton jButton1 = new JButton("Collapse all");
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				collapseAll();
			}
		});
		toolBar.add(jButton1,gridBagConstraints1);
		gridBagConstraints1.anchor = GridBagConstraints.CENTER;
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.gridheight = 1;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		JButton jButton4 = new JButton("Refresh");
		jButton4.addActionListener(rebuildTree);
		toolBar.add(jButton4,gridBagConstraints1);
		toolBar.setFloatable(false);
		return toolBar;
	}
	
	/**
	 * getRowCount is read again on each pass. Rows revealed by expanding row r are therefore
	 * visited later in the same loop, and nested levels open as well.
	 */
	public void expandAll() {
		int r=0;
		while(r<tree.getRowCount()) {
			tree.expandRow(r);
			r++;
		}
	}
	
	/**
	 * Collapsing row r hides its descendants, so the next index lands on the next row still
	 * visible. Only rows that stay visible are visited.
	 */
	public void collapseAll() {
		int r=0;
		while(r<tree.getRowCount()) {
			tree.collapseRow(r);
			r++;
		}
	}
	
	/**
	 * Each call builds new DefaultMutableTreeNode wrappers, so earlier expansion state is lost.
	 * The synthetic "Root" is hidden, which makes row 0 its first child, and expandRow(0) opens
	 * that child. setState(NORMAL) restores the frame if it was iconified, before it is shown.
	 */
	public void openView(TreeViewNode root) {
		currentRoot = root;
		tree.invalidate();
		tree.clearSelection();
		DefaultMutableTreeNode rootpart = new DefaultMutableTreeNode("Root");
		root.createTree(rootpart);
		tree.setModel(new DefaultTreeModel(rootpart));
		tree.setRootVisible(false);
		tree.expandRow(0);
		
		repaint();
		toFront();
		setState(Frame.NORMAL);
        setVisible(true);
	}
	
	/**
	 * Works like openView but installs a node the caller has already built. currentRoot is left
	 * unchanged, so a later Refresh rebuilds from the last root given to openView.
	 */
	public void rebuildTree(DefaultMutableTreeNode node) {
		tree.invalidate();
		tree.clearSelection();
		tree.setModel(new DefaultTreeModel(node));
		tree.setRootVisible(false);
		tree.expandRow(0);
		
		repaint();
		toFront();
		setState(Frame.NORMAL);
        setVisible(true);
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Uses the tree's current selection instead of hit-testing the pointer. The cast assumes
	 * DefaultMutableTreeNode, which is the node type every model in this class uses. Clicks on
	 * nodes whose user object is not a TreeViewNode are ignored.
	 */
	public void mouseClicked(MouseEvent e) {
		JTree t = (JTree)e.getSource();
		Object sel = t.getLastSelectedPathComponent();
		Object obj = null;
    	if(sel != null)
    		obj = ((DefaultMutableTreeNode)sel).getUserObject();
    	if(obj != null && obj instanceof TreeViewNode) {
    		((TreeViewNode)obj).mouseClicked(e);
    	}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
	
	/**
	 * Runs the default label rendering first, then lets a TreeViewNode user object change that
	 * same component. Values that are not DefaultMutableTreeNode, or components that are not
	 * JLabel, are returned as the default produced them.
	 */
	class CellRenderer extends DefaultTreeCellRenderer {
		public CellRenderer(){
			super();
		}
		public Component getTreeCellRendererComponent(
				JTree tree,
		        Object value,
		        boolean selected,
		        boolean expanded,
		        boolean leaf,
		        int row,
		        boolean hasFocus){
			
			Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded,
                    leaf, row,
                    hasFocus);
			if(!(value instanceof DefaultMutableTreeNode) || !(c instanceof JLabel))
				return c;
			Object obj = ((DefaultMutableTreeNode)value).getUserObject();
			if(obj instanceof TreeViewNode) {
				TreeViewNode t = (TreeViewNode)obj;
		        t.render(tree, c, selected, expanded,
                        leaf, row,
                        hasFocus);
			}
	
			return c;
		}
	}
	
	/**
	 * Expansion survives only for user objects that the HashSet finds equal to recorded ones.
	 * createTree must therefore hand back the same TreeViewNode objects, or objects equal to them,
	 * for rows to reopen.
	 */
	public void rebuildTree() {
		if(currentRoot != null) {
			HashSet<TreeViewNode> expanded = getExpandedNodes();
			this.openView(currentRoot);
			expandNodes(expanded);
		}
	}
	
	/**
	 * Walks only the visible rows, so expanded nodes inside a collapsed parent are not recorded.
	 */
	private HashSet<TreeViewNode> getExpandedNodes() {
		HashSet<TreeViewNode> expanded = new HashSet<TreeViewNode>();
		for(int r = 0; r < tree.getRowCount(); r++) {
			if(tree.isExpanded(r)) {
				TreePath path = tree.getPathForRow(r);
				if(path != null) {
					Object comp = path.getLastPathComponent(); 
					if(comp != null) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)comp;
						if(node.getUserObject() instanceof TreeViewNode)
							expanded.add((TreeViewNode)node.getUserObject());
					}
				}
			}
		}
		return expanded;
	}
	
	/**
	 * Restores from the top down. If A and its child B were both expanded, expanding A at row r
	 * shows B at row r+1, and the re-read row count lets the loop reach and expand B.
	 */
	private void expandNodes(HashSet<TreeViewNode> expanded) {
		for(int r = 0; r < tree.getRowCount(); r++) {
			TreePath path = tree.getPathForRow(r);
			if(path == null)
				continue;
			DefaultMutableTreeNode t = (DefaultMutableTreeNode)path.getLastPathComponent();
			if(t == null) 
				continue;
			if(expanded.contains(t.getUserObject()))
				tree.expandRow(r);
		}
	}
	
	/**
	 * Returns the live tree component, so changes callers make show directly in this frame.
	 */
	public DnDTree getTree() {
		return tree;
	}
}
