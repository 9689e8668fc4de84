/*
 * Builds and drives the product palette side panel: a split pane with the palette tree on top and,
 * below it, Stamp/Draw toggle buttons over a scrollable image panel for the selected tree node.
 * The panel observes the palette tree and rebuilds the view whenever it reports a change. Rebuilds
 * are coalesced through static lock flags shared by all instances and run on the Swing event
 * thread. The tree's popup menu offers collapse, search, delete, lock and debug validation
 * actions, and the draw mode is mirrored onto the toggle buttons.
 */
package net.dalmedex.icebox.palette.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice2dViewer.IceToggleToolbarButton;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapGroup;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icebox.match.MatcherFactory;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.brokers.stamps.ITEStampImple;
import net.dalmedex.icebox.palette.commands.DeleteCategoryCommand;
import net.dalmedex.icebox.palette.listeners.DoubleClickSearchResultListener;
import net.dalmedex.icebox.palette.listeners.FilterActionListener;
import net.dalmedex.icebox.palette.listeners.SingleClickSearchResultListener;
import net.dalmedex.icebox.palette.listeners.stamp.StampSelectExecutable;
import net.dalmedex.icebox.palette.observable.GenericObservable;
import net.dalmedex.icebox.palette.observable.GenericObserver;
import net.dalmedex.icebox.palette.observable.PaletteObservation;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

import org.apache.log4j.Logger;

public class Ice2dProductPalette extends JPanel implements TreeSelectionListener, GenericObserver<PaletteObservation>{
	private static Logger	logger = Logger.getLogger(Ice2dProductPalette.class);
	private JTree			productPaletteTree;
	private JPanel			imageToolMainPanel;
	private JPanel			imageButtonsPanel;
	private JScrollPane		toolImageScrollPane;
	private JScrollPane		treeScrollPane;
	private JSplitPane		toolSplitPane;
	private IceToggleToolbarButton	drawButton;
	private IceToggleToolbarButton	stampButton;
	private ProductPaletteImagePanel	imagePanel;
	private ProductPaletteFilterPanel	filterPanel;
	private TreePath		currentTreePath;
	private IceBoxMainPanel	mainPanel;
	private StampSelectExecutable stampSelectListener;
	private PaletteTree		productPalette;
	private TreeNode		rootNode;
	/**
	 * Static, so it is shared by every instance; it is true while a rebuild is queued or running,
	 * and it is only read or written under the class lock.
	 */
	private static boolean	updateLock		=false;
	/**
	 * Set when a change may have left the current selection pointing at a removed folder; the next
	 * rebuild picks a new selection and clears it.
	 */
	private boolean			removeEmptyFolder	=false;
	/**
	 * Static and guarded by the class lock; set when a change arrives during a rebuild, so the
	 * running rebuild repeats its loop instead of finishing.
	 */
	private static boolean	reset				=false;
	/**
	 * Created lazily on the first update and reused afterwards; being static, it stays bound to
	 * the instance that created it.
	 */
	private static PaletteRunnable	updateR			=null;
	
	public Ice2dProductPalette(PaletteTree productPalette, TreeNode rootNode, StampSelectExecutable stampSelectListener)
	{
		this.stampSelectListener = stampSelectListener;
		this.productPalette = productPalette;
		this.rootNode = rootNode;
	}
	public JTree getProductPaletteTree()
	{
		return productPaletteTree;
	}
	public void setProductPaletteTree(JTree productPaletteTree)
	{
		this.productPaletteTree = productPaletteTree;
	}
	public void setMainPanel(IceBoxMainPanel mainPanel)
	{
		this.mainPanel = mainPanel;
	}
	public IceBoxMainPanel getMainPanel()
	{
		return mainPanel;
	}
	/**
	 * Each call builds a new component tree and replaces the stored fields. Order matters: the
	 * tree is created first because getToolImageScrollPane registers the image panel as its
	 * selection listener. mainPanel must already be set, since the button panel and the image
	 * panel read it.
	 */
	public JComponent getToolSplitPane()
	{
		imageToolMainPanel = new JPanel();
		productPaletteTree = createProductPaletteTree();
		filterPanel = new ProductPaletteFilterPanel();
		filterPanel.addActionListener(new FilterActionListener(productPaletteTree,MatcherFactory.createMatch(MatcherFactory.MATCH_CONTAINS_IGNORE_CASE)));
		filterPanel.populateFilterPanel();
		productPaletteTree.addTreeSelectionListener(this);
			treeScrollPane = new JScrollPane(productPaletteTree);
			// Block scrolling moves 48 pixels and unit scrolling moves 24 pixels, the same values
			// the image scroll pane uses.
			treeScrollPane.getVerticalScrollBar().setBlockIncrement(48);
			treeScrollPane.getVerticalScrollBar().setUnitIncrement(24);
		imageToolMainPanel.setLayout(new BorderLayout());
		imageToolMainPanel.add(getImageButtonsPanel(),BorderLayout.NORTH);
		imageToolMainPanel.add(getToolImageScrollPane(),BorderLayout.CENTER);
		
		toolSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		toolSplitPane.setTopComponent(treeScrollPane);
		toolSplitPane.setBottomComponent(imageToolMainPanel);
		toolSplitPane.setDividerLocation(225);
		toolSplitPane.setFocusable(false);
		JPanel main = new JPanel(new BorderLayout());
		main.add(toolSplitPane,BorderLayout.CENTER);
		return main;
	}

	/**
	 * Registers this panel as a palette observer before the tree is built, then selects and
	 * expands the first row. It shows the popup on mouse release only when the event is the
	 * platform's popup trigger.
	 */
	private JTree createProductPaletteTree()
	{
		productPalette.addObserver(PaletteObservation.class,this);
		JTree tree = ProductPaletteUtilities.getProductPaletteTree(rootNode);
		tree.setSelectionPath(tree.getPathForRow(0));
		tree.expandRow(0);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addMouseListener(
			new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				if(e.isPopupTrigger())
				{
					int selectRow = tree.getRowForLocation(e.getX(),e.getY());
					TreePath selPath = tree.getPathForLocation(e.getX(),e.getY());
					JPopupMenu popup = createPopup(selectRow,selPath);
					popup.show(e.getComponent(),e.getX(),e.getY());
				}
		}});
		return tree;
	}

	private JPopupMenu createPopup(final int selectRow,final TreePath selPath)
	{
		// A click outside any row gives a null path, so the popup then acts on the palette root.
		final DefaultMutableTreeNode selectedNode = (selPath != null) ? (DefaultMutableTreeNode) selPath
				.getLastPathComponent() : ProductPaletteUtilities.getPaletteTree().getRootNode();
		final PaletteNode pn = (selectedNode != null) ? (PaletteNode) selectedNode.getUserObject() : null;

		JPopupMenu popup = new JPopupMenu();
		JMenuItem submenu = new JMenuItem("Collapse");
		submenu.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				// Rows are collapsed from the last to the first so that each collapse only removes
				// rows below the ones still to be visited. The whole pass runs twice.
				for(int pass = 0; pass < 2; pass++)
				{
					for(int row = productPaletteTree.getRowCount()-1; row >= 0; row--)
					{
						productPaletteTree.collapseRow(row);
					}
				}

			}
		});
		popup.add(submenu);
		
		JMenuItem searchAll = new JMenuItem("Search All");
		searchAll.addActionListener(new SearchAction(ProductPaletteUtilities.getPaletteTree().getRootNode()));
		popup.add(searchAll);
		
		// The node-specific search entry is left out for the root, which "Search All" already
		// covers.
		if(!selectedNode.equals(ProductPaletteUtilities.getPaletteTree().getRootNode()))
		{
			JMenuItem searchNode = new JMenuItem("Search " + pn.getPaletteText());
			searchNode.addActionListener(new SearchAction(selectedNode));
			popup.add(searchNode);
		}
		
		if(selectedNode != null && pn != null && pn.isDeleteable(selectedNode))
		{
			JMenuItem submenu1 = new JMenuItem("Delete "+pn.getPaletteText());
			submenu1.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					DeleteCategoryCommand deleteCommand = new DeleteCategoryCommand(selectedNode);
					deleteCommand.execute();
				}
			});
			popup.add(submenu1);
		}

		// The lock toggle appears only for prototype testers and never on the root; its label is
		// built from the lock state at the time the menu opens.
		if(IceBoxConfiguration.isPrototypeTester() && (!selectedNode.isRoot()))
		{
			final String lockText = pn.isLocked() ? "Unlock" : "Lock";
			JMenuItem lockItem = new JMenuItem(lockText);
			lockItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					pn.setLocked(!pn.isLocked());
				}
			});
			popup.add(lockItem);
		}
		if (IceApp.displayDebugMenu) {
			JMenuItem debugVTypical = new JMenuItem("Validate Typicals");
			popup.add(debugVTypical);
			debugVTypical.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					validateTypicalsForErrors(selectedNode);
				}
			});
		}
		popup.setOpaque(true);
		popup.setLightWeightPopupEnabled(true);
		return popup;
	}
	/**
	 * Builds two mutually exclusive toggle buttons, with Stamp selected initially. Each button's
	 * click handler deselects the other.
	 */
	private JPanel getImageButtonsPanel()
	{
		imageButtonsPanel = new JPanel();
		drawButton = new IceToggleToolbarButton(IconConstants.DRAW_IMAGE, "Draw","Draw",
				mainPanel.drawAction,true);
		stampButton = new IceToggleToolbarButton(IconConstants.INSERT_IMAGE, "Stamp","Stamp",
				mainPanel.insertAction,true);
		stampButton.setSelected(true);
		stampButton.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				drawButton.setSelected(false);
			}
		});
		drawButton.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				stampButton.setSelected(false);
			}
		});
		imageButtonsPanel.setLayout(new GridLayout(1,2));
		imageButtonsPanel.add(stampButton);
		imageButtonsPanel.add(drawButton);
		return imageButtonsPanel;
	}
	/**
	 * Creates the image panel and fills it, then cancels any operation running in the 2D renderer.
	 * The panel is also registered as a tree selection listener, and it is refreshed for the
	 * selected node whenever the scroll pane is resized.
	 */
	private JScrollPane getToolImageScrollPane()
	{
		imagePanel = new ProductPaletteImagePanel(this,this.stampSelectListener,this.mainPanel);
		imagePanel.populateImagePanel();
		Render2D render2d = mainPanel.getRender2D();
		if(render2d != null)
		{
			render2d.handleCancel();
		}
		imagePanel.setBackground(Color.white);
		productPaletteTree.addTreeSelectionListener(imagePanel);
		toolImageScrollPane = new JScrollPane();
		toolImageScrollPane.getViewport().add(imagePanel);
		toolImageScrollPane.getVerticalScrollBar().setBlockIncrement(48);
		toolImageScrollPane.getVerticalScrollBar().setUnitIncrement(24);
		toolImageScrollPane.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent arg0)
			{
				imagePanel.refreshImagePanel(getSelectedNode());
			}
		});
		return toolImageScrollPane;
	}
	/**
	 * A new selection scrolls the image list back to the top before recording the path.
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
		toolImageScrollPane.getVerticalScrollBar().setValue(0);
		toolImageScrollPane.revalidate();
		setCurrentTreePath(e.getPath());
	}
	public TreePath getCurrentTreePath()
	{
		return this.currentTreePath;
	}
	public void setCurrentTreePath(TreePath cTreePath)
	{
		this.currentTreePath = cTreePath;
	}
	public IceToggleToolbarButton getDrawButtonForPP()
	{
		return drawButton;
	}
	public IceToggleToolbarButton getStampButtonForPP()
	{
		return stampButton;
	}
	public void reflectInsertTypeOnProductPanel(DrawMode[] insertType, DrawMode draw )
	{
		reflectEnabledInsertTypeOnProductPanel(insertType);
		Render2D render2d = mainPanel.getRender2D();
		if(render2d != null)
		{
			render2d.setDrawMode(draw);
		}
	}
	/**
	 * Enables each button only if its mode appears in the array. For example, [STAMP] enables
	 * Stamp and disables Draw, and an empty array disables both. Modes other than STAMP and DRAW
	 * are ignored.
	 */
	public void reflectEnabledInsertTypeOnProductPanel(DrawMode[] insertType)
	{
		boolean stampEnabled = false; 
		boolean drawEnabled = false;
		
		for (DrawMode type : insertType)
		{
			if (type == DrawMode.STAMP)
				stampEnabled = true;
			else if (type == DrawMode.DRAW)
				drawEnabled = true;
		}
		
		stampButton.setEnabled(stampEnabled);
		drawButton.setEnabled(drawEnabled);
	}
	
	/**
	 * A null change or a deleted category marks the selection for relocation. Only the caller that
	 * takes the free lock starts a rebuild. For example, a change posted from a worker thread sets
	 * the lock and queues the runnable with invokeLater. A second change that arrives before the
	 * runnable finishes only sets reset, so the pending rebuild loops once more rather than
	 * stacking a second run.
	 */
	public void update(GenericObservable<? super PaletteObservation> ga,PaletteObservation change)
	{
		if(change ==null||(change.getObservationType()==PaletteObservation.ObservationType.category&&change.getOperation()==PaletteObservation.Crud.deleted))
		{removeEmptyFolder=true;}
		boolean start;
		synchronized(Ice2dProductPalette.class)
		{
			start=!updateLock;
			if(start)
			{
				updateLock=true;
			}
			else
			{
				// an update is already running; make it run once more
				reset=true;
			}
		}
		if(start)
		{
			if(updateR==null)
			{
				updateR=new PaletteRunnable();
			}
			// Rebuilds touch Swing components, so they run inline on the event thread and are
			// queued to it from any other thread.
			if(!SwingUtilities.isEventDispatchThread())
			{
				SwingUtilities.invokeLater(updateR);
			}
			else
			{
				updateR.run();
			}
		}
	}
	/**
	 * If nothing is selected, the first row is selected, so a valid node can be returned.
	 */
	public DefaultMutableTreeNode getSelectedNode()
	{
		Object unusedObject = null;
		TreePath path = productPaletteTree.getSelectionPath();
		if(path == null)
		{
			productPaletteTree.setSelectionInterval(0,0);
			path = productPaletteTree.getSelectionPath();
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		return node;
	}
	/**
	 * Collects problems from every stamp beneath the given node and prints one line per problem to
	 * standard output.
	 */
	private void validateTypicalsForErrors(DefaultMutableTreeNode rootNode)
	{
		ArrayList<Pair<String,String>> errorsList = new ArrayList<Pair<String,String>>();
		checkTypicalsForErrors(rootNode,errorsList);
		if(!errorsList.isEmpty())
		{
			for (Pair<String, String> p : errorsList)
			{
				String fileLoc = p.first;
				String error = p.second;
				System.out.println(fileLoc+" - has error because "+error);
			}
		}
	}
	/**
	 * Walks the tree depth first. A node whose user object is an ITEStampImple is checked as a
	 * leaf, and any other node is descended into. A solution that fails to load is logged instead
	 * of being added to the list, and a null solution is skipped.
	 */
	private void checkTypicalsForErrors(DefaultMutableTreeNode rootNode, ArrayList<Pair<String,String>> errorsList)
	{
		Enumeration children = rootNode.children();
		while(children.hasMoreElements()){
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
			Object nodeObject = child.getUserObject();
			if(nodeObject instanceof ITEStampImple){
				ITEStampImple stamp = (ITEStampImple)nodeObject;
				Solution sln;
				try {
					sln = stamp.getSolution();
				if(sln!=null){ 
					checkReflectiveDefaultsOnStampable(errorsList, stamp, sln);
					checkStampableForSnapGroup(errorsList, stamp, sln);
				}
				} catch (IOException e) {
					String absolutePath = stamp.getFile().getAbsolutePath();
					ProductPaletteUtilities.logTypicalLoadException(null, "ITE Style location: "+absolutePath+ "is invalid.", e);
				}
			}else{
				checkTypicalsForErrors(child, errorsList);
			}
		}
	}
	private void checkReflectiveDefaultsOnStampable(ArrayList<Pair<String,String>> errorsList, ITEStampImple stamp, Solution sln){
		if(!sln.checkReflective()){
			String absolutePath = stamp.getFile().getAbsolutePath();
			errorsList.add(new Pair<String,String>(absolutePath,nonReflectiveDefault));
		}
	}
	/**
	 * Adds one entry for each SimpleSnapGroup child found, so a single file can appear more than
	 * once.
	 */
	private void checkStampableForSnapGroup(ArrayList<Pair<String,String>> errorsList, ITEStampImple stamp, Solution sln){
		for(EntityObject child:sln.getChildrenByClass(EntityObject.class,false, true)){
			if(child instanceof SimpleSnapGroup){
				String absolutePath = stamp.getFile().getAbsolutePath();
				errorsList.add(new Pair<String,String>(absolutePath,snapGroupError));
			}
		}
	}
	public int getToolSplitDividerLocation(){
		return toolSplitPane.getDividerLocation();
	}
	public int getToolSplitLastDividerLocation(){
		return toolSplitPane.getLastDividerLocation();
	}
	public void setToolSplitDividerLocation(int location){
		toolSplitPane.setDividerLocation(location);
	}
	public void setToolSplitLastDividerLocation(int location){
		toolSplitPane.setLastDividerLocation(location);
	}
	
	public ProductPaletteImagePanel getProductPaletteImagePanel(){
		return imagePanel;
	}
	
	/**
	 * Rebuilds the tree view and the image panel, repeating until no further change arrived during
	 * a pass. The image panel's ignoreSelectionChanges is switched on for the reload and the
	 * reselection and switched off again after them.
	 */
	private final class PaletteRunnable implements Runnable
	{
		public void run()
		{
			JTree tree;
			do
			{
				reset=false;
				tree=productPaletteTree;
				imagePanel.ignoreSelectionChanges(true);
				TreePath selected=tree.getSelectionPath();
				// The reload walks the palette tree, which refreshSkeleton changes on the command
				// queue under the tree's lock.
				synchronized(productPalette)
				{
					((DefaultTreeModel)tree.getModel()).reload();
				}
				// The reload can leave nothing selected; the first row is then selected instead.
				if(selected==null)
				{
					tree.setSelectionInterval(0,0);
					selected=tree.getSelectionPath();
				}
				if(selected!=null)
				{
					if(removeEmptyFolder)
					{
						// After a deletion, the utility picks a folder path to select in place of
						// the old selection; if it returns null, the first row is used.
						TreePath newPath=ProductPaletteUtilities.getSelectFolderPath(selected);
						if(newPath==null)
						{
							tree.setSelectionInterval(0,0);
							selected=tree.getSelectionPath();
						}
						else
						{
							tree.setSelectionPath(newPath);
						}
						removeEmptyFolder=false;
					}
					else
					{
						tree.setSelectionPath(selected);
					}
					imagePanel.populateImagePanel();
				}
				else
				{
					imagePanel.removeAll();
				}
				imagePanel.ignoreSelectionChanges(false);
			}while(!finishRun(tree));
		}
		/**
		 * Called under the class lock. It returns false to loop again when a change arrived
		 * mid-run. Otherwise it releases the lock and returns true, but only if the tree field
		 * still holds the tree this pass worked on. If the tree was replaced, it throws and leaves
		 * the lock set.
		 */
		private boolean finishRun(JTree tree)
		{
			synchronized(Ice2dProductPalette.class)
			{
				if(reset)
				{
					return false;
				}
				if(productPaletteTree.equals(tree))
				{
					updateLock=false;
					return true;
				}
				throw new ConcurrentModificationException();
			}
		}
	}
	private static final String	nonReflectiveDefault="ITE Typical Styles were created without conformation of Reflected_Default";
	private static final String	snapGroupError="ITE Typical contains a snap group child, snapping may not work properly. Remake typical without snap group";

	/**
	 * Opens the shared search frame scoped to the given node. The result listeners are cleared
	 * before new ones are added, so repeated searches do not accumulate listeners bound to the
	 * tree.
	 */
	private class SearchAction implements ActionListener
	{
		private DefaultMutableTreeNode rootNode;
		public SearchAction(DefaultMutableTreeNode rootNode)
		{
			this.rootNode = rootNode;
		}
		public void actionPerformed(ActionEvent arg0)
		{
			ProductPaletteSearchFrame productPaletteSearchFrame = ProductPaletteSearchFrame.getProductPaletteSearchFrame();
			productPaletteSearchFrame.newSearch(this.rootNode);
			productPaletteSearchFrame.clearResultListeners();
			productPaletteSearchFrame.addSingleClickResultListener(new SingleClickSearchResultListener(productPaletteTree));
			productPaletteSearchFrame.addDoubleClickResultListener(new DoubleClickSearchResultListener(productPaletteTree));
			productPaletteSearchFrame.clearEquivalentPartKey();
			productPaletteSearchFrame.setLocationRelativeTo(IceApp.getAAppFrame());
			productPaletteSearchFrame.setVisible(true);
		}	
		
	}
}
