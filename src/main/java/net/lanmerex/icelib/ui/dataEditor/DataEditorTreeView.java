package net.lanmerex.icelib.ui.dataEditor;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.DataViewerTreeCellRenderer;
import net.lanmerex.icelib.ui.dataEditor.DnD.DnDTree;

import org.apache.log4j.Logger;

/**
 * The data editor's tree window: it shows an item (type, option, lightweight type...) with the
 * branch under it, or the chain of options above an option. Items used by selected plan entities
 * are marked (see DataViewerTreeCellRenderer). A double click opens an item in the data editor;
 * items can be dragged from the tree.
 */
public class DataEditorTreeView extends JFrame {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(DataEditorTreeView.class);

	private static DataEditorTreeView instance = null;

	/** The tree shows types, options and lightweight types; attributes are left out. */
	private static final TreeViewProperties PROPERTIES = new TreeViewProperties() {
		public boolean isShowOptions() {
			return true;
		}

		public boolean isShowLWTypes() {
			return true;
		}

		public boolean isShowAttribute(String attributeID) {
			return false;
		}

		public boolean isShowTypes() {
			return true;
		}
	};

	private final DnDTree tree;
	private final DataViewerTreeCellRenderer renderer = new DataViewerTreeCellRenderer();

	private DataEditorTreeView() {
		super("Data Tree");
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		tree = new DnDTree(new DefaultMutableTreeNode("(nothing open)"));
		tree.setCellRenderer(renderer);
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() != 2) {
					return;
				}
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null && path.getLastPathComponent() instanceof DefaultMutableTreeNode) {
					Object item = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
					if (item instanceof DataEditorViewable) {
						DataEditorMainFrame.getInstance().openView((DataEditorViewable) item);
					}
				}
			}
		});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		setSize(400, 600);
	}

	public static synchronized DataEditorTreeView getInstance() {
		if (instance == null) {
			instance = new DataEditorTreeView();
		}
		return instance;
	}

	public DnDTree getTree() {
		return tree;
	}

	/**
	 * @param solution the plan whose selection marks the items; null for none
	 */
	public void setSolution(Solution solution) {
		renderer.setSolution(solution);
		tree.repaint();
	}

	/**
	 * Shows the item with the branch under it.
	 */
	public void openView(DataEditorViewable viewable) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(viewable);
		viewable.createTreeViewBranch(root, PROPERTIES);
		// The item's own node is the root when the branch made one for it.
		if (root.getChildCount() == 1
				&& ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject() == viewable) {
			root = (DefaultMutableTreeNode) root.getChildAt(0);
			root.removeFromParent();
		}
		showTree(root, viewable.toString());
	}

	/**
	 * Shows the chain of options above the option (its super option, that one's super
	 * option...), with the option's own branch at the bottom.
	 */
	public void openHierarchyOptionView(OptionObject option) {
		if (option == null) {
			logger.debug("No option to show the hierarchy of.");
			return;
		}
		LinkedList<OptionObject> chain = new LinkedList<OptionObject>();
		for (OptionObject current = option; current != null && !chain.contains(current); current = current.getSuperOption()) {
			chain.addFirst(current);
		}
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(chain.getFirst());
		DefaultMutableTreeNode parent = root;
		for (OptionObject above : chain.subList(1, chain.size())) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(above);
			parent.add(node);
			parent = node;
		}
		option.createTreeViewBranch(parent, PROPERTIES);
		showTree(root, "Hierarchy of " + option);
	}

	private void showTree(DefaultMutableTreeNode root, String title) {
		tree.setModel(new DefaultTreeModel(root));
		tree.expandRow(0);
		setTitle("Data Tree - " + title);
		setState(JFrame.NORMAL);
		setVisible(true);
		toFront();
	}

	/**
	 * Makes the plan entities that use the item the plan's selection (and only those).
	 */
	public static void setPlanInstancesSelected(DataEditorViewable viewable, Solution solution) {
		for (IceEntity selected : new ArrayList<IceEntity>(solution.getSelectedIceEntities())) {
			setSelected(selected, false);
		}
		solution.clearSelection();
		Collection<IceEntity> entities = viewable.getAllImplementingEntities(solution);
		for (IceEntity entity : entities) {
			setSelected(entity, true);
			solution.addSelectedIceEntity(entity);
		}
		solution.fireSelectionEvents();
	}

	private static void setSelected(IceEntity entity, boolean selected) {
		IceSelectionProvisoryAspect aspect = entity.findAspect(IceSelectionProvisoryAspect.class);
		if (aspect != null) {
			aspect.setSelected(selected);
		}
	}
}
