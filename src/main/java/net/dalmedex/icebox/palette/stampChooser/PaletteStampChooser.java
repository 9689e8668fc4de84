/*
 * Shows a filtered palette tree next to a panel of image tool buttons, one per visible node, and
 * runs a chooser action with a node's PaletteNode when its button is clicked. The private LAYOUT
 * enum holds, for each mode, a PanelLayoutApplicator that arranges the toolbar, tree, shared split
 * pane and button scroll, plus the mode's default size and whether buttons are gathered
 * recursively. The shared buttons list is refilled by collectToolButtons and then drawn by
 * populateButtonPanel, so collecting must happen before a layout is applied. As a
 * WindowConfigurable it saves and restores the layout, divider position and selected tree path.
 * selectStamp wraps the chooser in a modal dialog and returns the node the user picked.
 */
package net.dalmedex.icebox.palette.stampChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Queue;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.ui.NavigationalTreeCellRenderer;
import net.dalmedex.icebox.palette.ui.PaletteTreeFilter;
import net.dalmedex.icebox.palette.ui.ProductPaletteFilteredTreeModel;
import net.dalmedex.icebox.palette.ui.ProductPaletteImageToolButton;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.utilities.ProductPaletteViewUtilities;

public class PaletteStampChooser extends JPanel implements WindowConfigurable {
	
	private static final long serialVersionUID = -5680243173488423989L;

	/**
	 * Configuration key for the whole chooser; the three keys after it name the custom properties
	 * written by getCustomProperties and read back by applyCustomProperties.
	 */
	private static final String PALETTE_STAMP_CHOOSER_DIALOG = "PaletteStampChooserDialog";
	private static final String PALETTE_STAMP_CHOOSER_DIALOG_LAYOUT = "PaletteStampChooserDialogLayout";
	private static final String PALETTE_STAMP_CHOOSER_DIALOG_SPLIT = "PaletteStampChooserDialogSplit";
	private static final String PALETTE_STAMP_CHOOSER_DIALOG_PATH = "PaletteStampChooserDialogPath";
	
	private static final Icon HOME_ICON = new ImageIcon("resources/ice2dicons/stampChooser/home.png");
	private static final Icon LAYOUT_CLASSIC_ICON = new ImageIcon("resources/ice2dicons/stampChooser/layout-classic.png");
	
	private JToolBar toolbar;
	private JButton homeButton;
	private JButton layoutButton;
	private JButton classicButton;
	private JTree paletteTreeView;
	private JPanel buttonPanel;
	/**
	 * Shared between collectToolButtons, which clears and refills it, and populateButtonPanel,
	 * which lays out whatever it holds at that moment.
	 */
	private Collection<ProductPaletteImageToolButton> buttons;
	private JScrollPane buttonScroll;
	private JSplitPane split;
	
	private Window owner;
	private DefaultMutableTreeNode paletteTreeRoot;
	private PaletteStampChooserAction chooserAction;
	private PaletteTreeFilter filter;
	
	/**
	 * Starts as HORIZONTAL and is changed by the toolbar buttons and by applyCustomProperties.
	 */
	private LAYOUT currentLayout;
	
	public PaletteStampChooser(Window owner, DefaultMutableTreeNode paletteTreeRoot, PaletteStampChooserAction chooserAction, PaletteTreeFilter filter){
		this.owner = owner;
		this.paletteTreeRoot = paletteTreeRoot;
		this.chooserAction = chooserAction;
		this.filter = filter;
		
		currentLayout = LAYOUT.HORIZONTAL;
		
		buttons = new ArrayList<ProductPaletteImageToolButton>();
		
		setupUI();
	}
	
	private void setupUI(){
		// The toolbar and tree must exist before applyLayout runs, because it sets toolbar button
		// visibility and hands the tree to the applicator; buttons are collected first so the
		// first population has content.
		setupToolbar();
		setupTreeView();
		setupButtonPanel();
		
		collectToolButtons(paletteTreeRoot, currentLayout);
		
		applyLayout(currentLayout);
	}
	
	private void setupToolbar(){
		toolbar = new JToolBar(JToolBar.HORIZONTAL);
		toolbar.setFloatable(false);
		
		homeButton = new JButton(HOME_ICON);
		homeButton.setToolTipText("Collapse");
		homeButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				// Collapsing is delegated to the current layout's applicator, which also clears
				// the tree selection.
				currentLayout.getPanelLayoutApplicator().collapseTree(paletteTreeView);
			}
		});
		toolbar.add(homeButton);
		
		layoutButton = new JButton();
		layoutButton.setToolTipText("Layout");
		layoutButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				// Toggles only between HORIZONTAL and VERTICAL, and any other current layout
				// throws. Buttons are not recollected, because both modes are non-recursive and
				// the buttons for the selected node stay valid.
				if(currentLayout == LAYOUT.HORIZONTAL){
					currentLayout = LAYOUT.VERTICAL;
				}
				else if(currentLayout == LAYOUT.VERTICAL){
					currentLayout = LAYOUT.HORIZONTAL;
				}
				else{
					throw new IllegalArgumentException("Can not switch to unknown layout: " + currentLayout);
				}
				
				applyLayout(currentLayout);
				applyDefaultSize(currentLayout);
			}
		});
		toolbar.add(layoutButton);
		
		classicButton = new JButton(LAYOUT_CLASSIC_ICON);
		classicButton.setToolTipText("Classic");
		classicButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				if(currentLayout == LAYOUT.CLASSIC){
					currentLayout = LAYOUT.HORIZONTAL;
				}
				else{
					currentLayout = LAYOUT.CLASSIC;
				}
				
				// Recollected from the root rather than the selection because the CLASSIC
				// recursive flag differs from the other modes: entering CLASSIC gathers the whole
				// tree, and leaving it gathers only the root's direct level.
				collectToolButtons(paletteTreeRoot, currentLayout);
				applyLayout(currentLayout);
				applyDefaultSize(currentLayout);
			}
		});
		toolbar.add(classicButton);
	}
	
	private void setupTreeView(){
		// The tree shows the palette through a model that applies the same filter used to collect
		// buttons; with the root hidden, its children form the top level.
		paletteTreeView = new JTree(new ProductPaletteFilteredTreeModel(paletteTreeRoot, filter));
		paletteTreeView.setRootVisible(false);
		paletteTreeView.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		paletteTreeView.setCellRenderer(new NavigationalTreeCellRenderer());
		paletteTreeView.addTreeSelectionListener(new TreeSelectionListener() {
			
			public void valueChanged(TreeSelectionEvent tse) {
				// In CLASSIC the buttons were already gathered recursively from the root, so a
				// selection does not replace them.
				if(currentLayout != LAYOUT.CLASSIC){
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) tse.getPath().getLastPathComponent();
					
					collectToolButtons(node, currentLayout);
					populateButtonPanel(currentLayout);
					// Revalidates the scroll pane so that the newly added buttons get laid out
					// inside the viewport.
					buttonScroll.validate();
				}
			}
		});
		
		// One split pane is reused by every layout; each applicator resets its orientation,
		// components and divider, and its divider location is what gets saved.
		split = new JSplitPane();
	}
	
	private void setupButtonPanel(){
		buttonPanel = new JPanel();
		buttonPanel.setBackground(Color.WHITE);
	}
	
	private void populateButtonPanel(LAYOUT layout){
		// Old buttons are removed first, otherwise buttons from the previous node would stay
		// alongside the new ones.
		buttonPanel.removeAll();
		
		layout.getPanelLayoutApplicator().populatePanel(buttonPanel, buttons);
		
		repaint();
		revalidate();
	}
	
	private void applyLayout(LAYOUT layout){
		PanelLayoutApplicator applicator = layout.getPanelLayoutApplicator();
		homeButton.setVisible(applicator.isHomeButtonVisible());
		layoutButton.setVisible(applicator.isLayoutButtonVisible());
		if(applicator.isLayoutButtonVisible()){
			layoutButton.setIcon(applicator.getLayoutIcon());
		}
		
		// The whole panel is rebuilt on every switch: the toolbar goes at the top and the
		// applicator adds the rest.
		setLayout(new BorderLayout());
		removeAll();
		add(toolbar, BorderLayout.PAGE_START);
		
		// A fresh scroll pane is made on each call, so scrollbar policies set by an earlier
		// applicator do not carry over.
		buttonScroll = new JScrollPane(buttonPanel);
		
		applicator.buildPanel(this, split, paletteTreeView, buttonScroll);
		
		populateButtonPanel(layout);
		
		buttonPanel.grabFocus();
	}
	
	private void applyDefaultSize(LAYOUT layout){
		// Resizes the owning window to the mode's default size, for example 250 by 700 for
		// VERTICAL.
		owner.setSize(layout.getDefaultWidth(), layout.getDefaultHeight());
	}
	
	private void collectToolButtons(final DefaultMutableTreeNode node, LAYOUT layout){
		buttons.clear();
		
		List<DefaultMutableTreeNode> nodes = new LinkedList<DefaultMutableTreeNode>();
		LinkedList<DefaultMutableTreeNode> siblings = new LinkedList<DefaultMutableTreeNode>();
		
		// Fills nodes with the visible nodes under the given node, descending the whole subtree
		// only when the layout is recursive.
		filter.collectVisibleNodes(nodes, siblings, node, layout.isRecursive());
		
		for(final DefaultMutableTreeNode paletteNode : nodes){
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) paletteNode.getParent();
			// A node without a parent is skipped because the button needs the parent's PaletteNode
			// user object.
			if(parent == null){
				continue;
			}
			
			ProductPaletteImageToolButton button = ProductPaletteViewUtilities.createButton(paletteNode, (PaletteNode) parent.getUserObject());
			button.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent event) {
					// With a null chooser action, clicking a button does nothing.
					if(chooserAction != null){
						chooserAction.performAction((PaletteNode) paletteNode.getUserObject());
					}
				}
			});
			
			buttons.add(button);
		}
	}
	
	public LAYOUT getCurrentLayout(){
		return currentLayout;
	}
	
	@Override
	public String getConfigurableKey() {
		return PALETTE_STAMP_CHOOSER_DIALOG;
	}

	@Override
	public HashMap<String, String> getCustomProperties() {
		HashMap<String, String> properties = new HashMap<String, String>();
		
		// The layout is stored by its enum name, which LAYOUT.getLayout matches when the
		// properties are restored.
		properties.put(PALETTE_STAMP_CHOOSER_DIALOG_LAYOUT, currentLayout.toString());
		
		properties.put(PALETTE_STAMP_CHOOSER_DIALOG_SPLIT, split.getDividerLocation() + "");
		
		// A selected path is saved only outside CLASSIC, the same condition under which it is
		// restored.
		if(currentLayout != LAYOUT.CLASSIC){
			if(paletteTreeView.getSelectionPath() != null){
				properties.put(PALETTE_STAMP_CHOOSER_DIALOG_PATH, ProductPaletteUtilities.convertPath(paletteTreeView.getSelectionPath()));
			}
		}
		
		return properties;
	}

	@Override
	public void applyCustomProperties(Properties properties) {
		// A missing or unknown layout name throws from getLayout. The layout is applied before the
		// divider is set because applicators set their own default divider, for example 175 for
		// VERTICAL, and the saved value must override it.
		currentLayout = LAYOUT.getLayout(properties.getProperty(PALETTE_STAMP_CHOOSER_DIALOG_LAYOUT));
		collectToolButtons(paletteTreeRoot, currentLayout);
		applyLayout(currentLayout);
		
		// A missing split property makes Integer.parseInt throw NumberFormatException.
		int split = Integer.parseInt(properties.getProperty(PALETTE_STAMP_CHOOSER_DIALOG_SPLIT));
		this.split.setDividerLocation(split);
		
		if(currentLayout != LAYOUT.CLASSIC){
			String savePath = properties.getProperty(PALETTE_STAMP_CHOOSER_DIALOG_PATH);
			if(savePath != null){
				// The saved path is split on "/" and looked up in the palette tree that
				// ProductPaletteUtilities returns, not in paletteTreeRoot. Selecting the found
				// node fires the tree listener, which rebuilds the buttons for that node.
				Queue<String> pathQueue = ProductPaletteUtilities.convertPath(savePath.split("/"));
				DefaultMutableTreeNode node = ProductPaletteUtilities.getPaletteTree().getNode(pathQueue);
				if(node != null){
					paletteTreeView.setSelectionPath(new TreePath(node.getPath()));
				}
			}
		}
	}

	@Override
	public Window getWindow() {
		return owner;
	}

	public String getPropertyFileLocation() {
		return "Property_Files/WindowConfiguration.properties";
	}

	@Override
	public void applyDefaultProperties(Window window) {
		// Centres the window for the HORIZONTAL size of 700 by 250; on a 1920 by 1080 screen that
		// puts it at x = 610 and y = 415.
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		
		LAYOUT layout = LAYOUT.HORIZONTAL;
		
		int width = layout.getDefaultWidth();
		int height = layout.getDefaultHeight();
		int x = (size.width - width) / 2;
		int y = (size.height - height) / 2;
		
		window.setBounds(x, y, width, height);
		applyLayout(layout);
	}
	
	/**
	 * SelectStampChooserAction records the clicked node and disposes the dialog. Because the
	 * dialog is modal, setVisible blocks until that happens or until the user closes the dialog.
	 */
	public static PaletteNode selectStamp(String title, DefaultMutableTreeNode tree, PaletteTreeFilter filter){
		final JDialog dialog = new JDialog(IceApp.getAAppFrame());
		SelectStampChooserAction action = new SelectStampChooserAction(dialog);
		PaletteStampChooser chooser = new PaletteStampChooser(dialog, tree, action, filter);

		dialog.add(chooser);
		dialog.setTitle(title);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setModal(true);
		
		WindowProperties.register(chooser);
		
		// If the attribute explorer frame is always on top, that flag is cleared so the modal
		// dialog can appear above the frame. toFront is queued because setVisible blocks, and the
		// flag is restored after the dialog closes.
		boolean onTop = AttributeExplorerMainFrame.getInstance() != null && AttributeExplorerMainFrame.getInstance().isAlwaysOnTop();
		if(onTop){
			AttributeExplorerMainFrame.getInstance().setAlwaysOnTop(false);
			
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					dialog.toFront();
					dialog.repaint();
				}
			});
		}
		
		dialog.setVisible(true);
		
		if(onTop){
			AttributeExplorerMainFrame.getInstance().setAlwaysOnTop(onTop);
		}
		
		// Null when the dialog was closed without a button being clicked.
		return action.getSelectedPaletteNode();
	}
	
	/**
	 * Each mode pairs an applicator with a recursive flag and a default width and height in
	 * pixels.
	 */
	private enum LAYOUT{
		HORIZONTAL(new HorizontalPanelLayoutApplicator(), false, 700, 250),
		VERTICAL(new VerticalPanelLayoutApplicator(), false, 250, 700),
		CLASSIC(new ClassicPanelLayoutApplicator(), true, 800, 600);
		
		private PanelLayoutApplicator layoutApplicator;
		private boolean recursive;
		private int defaultWidth;
		private int defaultHeight;
		
		private LAYOUT(PanelLayoutApplicator layoutApplicator, boolean recursive, int defaultWidth, int defaultHeight){
			this.layoutApplicator = layoutApplicator;
			this.recursive = recursive;
			this.defaultWidth = defaultWidth;
			this.defaultHeight = defaultHeight;
		}
		
		public boolean isRecursive() {
			return recursive;
		}
		
		public int getDefaultWidth() {
			return defaultWidth;
		}
		
		public int getDefaultHeight() {
			return defaultHeight;
		}
		
		/**
		 * Matches against the enum names as produced by toString; a null or unknown name throws
		 * IllegalArgumentException.
		 */
		public static LAYOUT getLayout(String name){
			for(LAYOUT l : LAYOUT.values()){
				if(l.toString().equals(name)){
					return l;
				}
			}
			
			throw new IllegalArgumentException("No such layout exists for: " + name);
		}
		
		public PanelLayoutApplicator getPanelLayoutApplicator(){
			return layoutApplicator;
		}
	}
	
}
