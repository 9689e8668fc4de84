/*
 * A floating palette window that shows the world solution as a tree and a column or row of style
 * buttons, one per child of a given tree node. getInstance keeps a single frame: the first call
 * builds it through init and initMenu, and every call records the CAD document handle, shows the
 * frame and places it either inside the CAD document's parent window or at the last undocked
 * location. Pressing a button hands control to that button's handleButtonSelect, and tree
 * selection events go to the style selector wrapper. A library change reloads the tree and
 * rebuilds the buttons. Switching layout re-runs init on the same frame. dispose clears the
 * singleton so the next getInstance builds a new frame, while the static dock state and location
 * carry over.
 */
package net.lanmerex.icecad;

import com.inzoom.win.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icecad.cadtree.ICadWinAPICalls;
import net.lanmerex.icelib.events.LibraryChangeListener;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.LazySolution;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.VisibleSolutionInterface;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.NonVisibleItem;
import net.lanmerex.icelib.ui.NonVisibleItemController;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.palette.wrappers.WrapperManager;
import net.dalmedex.icebox.utilities.Path;

/**
 * The frame is its own listener in four roles: style button presses, tree selection, library
 * change events and window events used to remember the undocked location.
 */
public class StyleSelector extends JFrame 
	implements 	ActionListener,
							TreeSelectionListener,
							LibraryChangeListener,
							WindowListener
{
	/**
	 * Node whose direct children become the buttons; init and rebuildContents replace it.
	 */
	protected 	DefaultMutableTreeNode 	solution = null;
	protected 	String 	header = "";
				
	/**
	 * Recreated on each rebuildButtonPanel, so exclusive selection covers only the current set of
	 * buttons.
	 */
	private ButtonGroup 				toolButtonGroup;
	ActionListener listener;
	/**
	 * Number of non-null buttons added in the last rebuild; it sizes the button panel so that all
	 * of them fit.
	 */
	private int buttonCount = 0;

	/**
	 * Supplies the style text for the status bar. It must not be null when init runs, because
	 * refreshStatusPanel reads it there and an exception would skip the final add(split).
	 */
	private ILineStyleUser iLineStyleUser = null;

	/**
	 * Origin passed to setBounds in init; this class never changes it from 0.
	 */
	int left = 0;
	int top = 0;
		
	/**
	 * Replaced by the wrapper-built tree in rebuildTree, so this initial empty tree is only a
	 * placeholder until init runs.
	 */
	JTree worldSolutionTree = new JTree();
	JScrollPane treeScrollPane;
	JScrollPane buttonScrollPane;

	/**
	 * Saved at the start of libraryChanged so the branch can be expanded again after the model
	 * reload.
	 */
	private TreePath selectionPath = null;
	
	/**
	 * Last button whose selection was handled; actionPerformed ignores repeated presses of that
	 * same button.
	 */
	private CadStyleSelectorButton toolButton = null;
					
	protected JPanel rightPanel;
	protected JPanel buttonPanel;
	protected JPanel treePanel;
		
	protected JPanel statusBarPanel;
	protected JLabel statusLabel = new JLabel();

	JMenuBar menuBar = new JMenuBar();
	JMenu menuFile = new JMenu("File");	// Close
	JMenu menuEdit = new JMenu("Edit");
	JMenu menuNavigate = new JMenu("Navigate");
	JMenu menuWindow = new JMenu("Window"); // horizontal or vertical layout, dock
	JMenu menuHelp = new JMenu("Help"); // Help
		
	/**
	 * Holds the tree scroll pane on top (or left) and the right panel on the bottom (or right);
	 * orientation follows isLayoutHorizontal when init builds it.
	 */
	private JSplitPane split;
		
	// 	Default size of new window
	private final int HORIZONTAL_LAYOUT_WIDTH = 760;
	private	final int HORIZONTAL_LAYOUT_HEIGHT = 220;
	private	final int VERTICAL_LAYOUT_WIDTH = 180;
	private	final int VERTICAL_LAYOUT_HEIGHT = 750;
						
	// Current size of new window
	private int windowWidth = VERTICAL_LAYOUT_WIDTH;
	/**
	 * Starting height follows the screen, e.g. a 1080 pixel screen gives 780; the vertical layout
	 * action later uses the fixed 750 instead.
	 */
	private int windowHeight = Toolkit.getDefaultToolkit().getScreenSize().height - 300;
		
	// Default window layout is vertical
	private boolean isLayoutHorizontal = false;
	/**
	 * Region where init first places the tree scroll pane: NORTH for vertical, WEST for
	 * horizontal.
	 */
	private String treePanelPositionConstant = BorderLayout.NORTH;
	// Split Ratio (share of the tree panel)
	// 0 = all width given to button panel
	// 1 = all width given to tree panel
	private float splitRatio = 0.25f;
		
	/**
	 * The single frame; dispose and killInstance reset it to null.
	 */
	private static StyleSelector instance = null;

	public static AppView view = null;

	/**
	 * Native handle of the CAD document; docking makes that window's parent the parent of this
	 * frame. It is updated on every getInstance call.
	 */
	private static int cadDocHWND = 0;
	// Is Window docked to CAD
	private static boolean docked = false;
		
	/**
	 * Static, so the undocked position survives disposal of the frame. It is saved when docking
	 * and when closing while undocked, and restored by undockWindow and getInstance.
	 */
	private static int undockedLocationX = 0;
	private static int undockedLocationY = 0;
		
	/***********************************/
	/******    AbstractAction    ******/
	/***********************************/
		
	public AbstractAction actHelp = new AbstractAction("Help")
	{
		public void actionPerformed(ActionEvent e)
		{
			IceOptionPane.showMessageDialog(StyleSelector.this, "No help defined");
		}
	};
				
	public AbstractAction actLayoutHorizontal = new AbstractAction("Switch to Horizontal Window Layout")
	{
		public void actionPerformed(ActionEvent e)
		{
			// For the horizontal layout, e.g. 760 × 220 with a 0.25 ratio gives the tree
			// round(190) and the buttons round(570) pixels of width in init.
			windowWidth = HORIZONTAL_LAYOUT_WIDTH;
			windowHeight = HORIZONTAL_LAYOUT_HEIGHT;
			isLayoutHorizontal = true;
			treePanelPositionConstant = BorderLayout.WEST;
				
			// Re-runs init on this frame, which clears the content pane and registers this frame
			// as a library change listener once more.
			rebuildWindow();
		}
	};
		
	public AbstractAction actLayoutVertical = new AbstractAction("Switch to Vertical Window Layout")
	{
		public void actionPerformed(ActionEvent e)
		{
			windowWidth = VERTICAL_LAYOUT_WIDTH;
			windowHeight = VERTICAL_LAYOUT_HEIGHT;
			isLayoutHorizontal = false;
			treePanelPositionConstant = BorderLayout.NORTH;
				
			rebuildWindow();
		}
	};
		
	public AbstractAction actToggleDock = new AbstractAction("Toggle Dock")
	{
		public void actionPerformed(ActionEvent e)
		{
			// docked is static, so the toggle state also applies to a frame created later by
			// getInstance.
			if (!docked)
				dockWindow();
			else 
				undockWindow();
		}
	};

	public AbstractAction actClose = new AbstractAction("Close")
	{
		public void actionPerformed(ActionEvent e)
		{
			// Goes through the overridden dispose, which also clears the singleton and unregisters
			// the library listener.
			dispose();
		}
	};
		
	public AbstractAction actEditStyle = new AbstractAction("Edit Style")
	{
		public void actionPerformed(ActionEvent e)
		{
			IceOptionPane.showMessageDialog(StyleSelector.this,"Not implemented");
		}
	};
		
	public AbstractAction actExpandAll= new AbstractAction("Expand All")
	{
		public void actionPerformed(ActionEvent e)
		{
			expandAllBranches();
		}
	};
		
	public AbstractAction actCollapseAll= new AbstractAction("Collapse All")
	{
		public void actionPerformed(ActionEvent e)
		{
			collapseAllBranches();
		}
	};
		
	public AbstractAction actGoToBranchParent = new AbstractAction("Go To Branch Parent")
	{
		public void actionPerformed(ActionEvent e)
		{
			IceOptionPane.showMessageDialog(StyleSelector.this,"Not implemented");
		}				
	};
		
	//********************************************************
	//	Constructors
	//********************************************************
	private StyleSelector()
	{
		// Sets only the icon; getInstance has to call init and initMenu before the frame is
		// usable.
		setIconImage(Toolkit.getDefaultToolkit().createImage		(Path.ICE_2D_ICONS + "icecadicon.png"));
	}

	public static StyleSelector getInstance(DefaultMutableTreeNode solution, 
					ILineStyleUser iLineStyleUser, int cadDocHWND, AppView view)
	{
		// view is stored before delegating because rebuildButtonPanel, reached through init on
		// first creation, passes it to the wrapper.
		StyleSelector.view = view;
		return StyleSelector.getInstance(solution, iLineStyleUser, cadDocHWND);
	}
	
	public static StyleSelector getInstance(DefaultMutableTreeNode solution, 
					ILineStyleUser iLineStyleUser, int cadDocHWND)
	{
		// solution and iLineStyleUser are used only when the frame is first created; later calls
		// with other values change nothing but the CAD handle.
		if (instance == null)
		{
			instance = new StyleSelector();

			instance.init(solution, iLineStyleUser);
			instance.initMenu();
			instance.addWindowListener(instance);
		}

		StyleSelector.cadDocHWND = cadDocHWND;

		instance.setAlwaysOnTop(true);
		instance.setVisible(true);
		// When docked, the frame is reparented to the CAD document's parent window and moved to
		// 0,0; otherwise it returns to the saved undocked location.
		if (docked)
		{
			ICadWinAPICalls.setParent(Util.getJHWND(instance),
				ICadWinAPICalls.getParent(StyleSelector.cadDocHWND));
			instance.setLocation(0,0);
		} else {
			instance.setLocation(undockedLocationX,
				undockedLocationY);
		}

		instance.repaint();

		instance.toFront();
		return instance;
	}
	
	/**
	 * Returns null when no frame has been created or after it was disposed.
	 */
	public static StyleSelector getInstance()
	{
		return StyleSelector.instance;
	}

	/**
	 * With no instance, dispose throws a NullPointerException, which is caught and logged;
	 * instance ends up null either way.
	 */
	public static void killInstance() 
	{
		try 
		{
			instance.dispose();
			instance = null;
		}
		catch(Exception ex)
		{
			System.out.println("Automatically Generated Exception Log(StyleSelector.java,183)[" + ex.getClass() + "]: " + ex.getMessage());
			ex.printStackTrace();
			instance = null;
		}
	}
		
	/**
	 * getInstance calls this only once per frame; a second call would add every menu item again.
	 */
	public void initMenu()
	{
		setJMenuBar(menuBar);
			
		menuBar.add(menuFile);
		menuBar.add(menuEdit);
		menuBar.add(menuWindow);
		menuBar.add(menuHelp);
			
		menuWindow.add(actLayoutHorizontal);
		menuWindow.add(actLayoutVertical);
		menuWindow.add(actToggleDock);
		menuHelp.add(actHelp);
		menuFile.add(actClose);
		menuEdit.add(actEditStyle);
		menuNavigate.add(actExpandAll);
		menuNavigate.add(actCollapseAll);
		menuNavigate.addSeparator();
		menuNavigate.add(actGoToBranchParent);
	}
		
	/**
	 * Builds the whole window from the current layout fields. Because it first empties the content
	 * pane, it can run again on the same frame to switch layout.
	 */
	public void init(DefaultMutableTreeNode solution, ILineStyleUser iLineStyleUser)
	{
		try
		{
			getContentPane().removeAll();
				
			this.solution = solution;
			setBounds(left, top, windowWidth, windowHeight);
			setSize(windowWidth, windowHeight);
			setPreferredSize(new Dimension(windowWidth, windowHeight));				
			setBackground(IceBoxConstants.ICE_BLUE);
				
			buttonPanel = new JPanel();
			treePanel = new JPanel();
			statusBarPanel = new JPanel();
			rightPanel = new JPanel();

			//Set the size of the button and tree panels
			if (isLayoutHorizontal)
			{
				// Horizontal: widths are split by splitRatio, e.g. 760 wide gives buttons 570 and
				// tree 190, each at full window height.
				buttonPanel.setPreferredSize(
					new Dimension(Math.round(windowWidth * (1-splitRatio)), windowHeight));
				buttonPanel.setSize(
					new Dimension(Math.round(windowWidth * (1-splitRatio)), windowHeight));
				treePanel.setSize(
					new Dimension(Math.round(windowWidth * (splitRatio)), windowHeight));
				treePanel.setPreferredSize(
					new Dimension(Math.round(windowWidth * (splitRatio)), windowHeight));
			} else {
				buttonPanel.setPreferredSize(
						new Dimension(windowWidth, windowHeight/2));
				buttonPanel.setSize(
						new Dimension(windowWidth, windowHeight/2));
				treePanel.setSize(
						new Dimension(windowWidth/2, windowWidth));
				treePanel.setPreferredSize(
						new Dimension(windowWidth/2, windowWidth));
			}
				
			// Paired with the removal in dispose; libraryChanged is the callback that arrives
			// through this registration.
			CoreFrameFactory.addLibraryChangeEventListener(this);
				
			// Create ScrollPane for buttonPanel
			buttonScrollPane = new JScrollPane();
			buttonScrollPane.setBorder(null);

			// Create ScrollPane for the tree
			treeScrollPane = new JScrollPane();
			treeScrollPane.setBorder(null);
				
			getContentPane().setLayout(new BorderLayout());
			rightPanel.setLayout(new BorderLayout());

			// Build statusPanel
			// This panel is added to rightPanel
			JPanel panel = new JPanel();
			// The status bar sits at the SOUTH of this wrapper panel, which in turn sits at the
			// SOUTH of rightPanel.
			panel.setLayout(new BorderLayout());
			panel.add(statusBarPanel, BorderLayout.SOUTH);
			statusBarPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				
			statusBarPanel.add(statusLabel);			
			
			rightPanel.add(buttonScrollPane, BorderLayout.CENTER);
			rightPanel.add(panel, BorderLayout.SOUTH);
				
			//create a scrollpane with the tree inside it		
			rebuildTree(Solution.getWorldSolution());
			// rebuildTree has just replaced treeScrollPane with a new pane around the world
			// solution tree, so this adds the new pane, not the one created above.
			getContentPane().add(treeScrollPane, treePanelPositionConstant);
			getContentPane().add(rightPanel, BorderLayout.CENTER);

			//Create a split pane with the tree scroll pane and the right panel in it.
			split = new JSplitPane(
				(isLayoutHorizontal) ? JSplitPane.HORIZONTAL_SPLIT: 
					JSplitPane.VERTICAL_SPLIT);
			// A Swing component has only one parent, so these calls move treeScrollPane and
			// rightPanel out of the content pane into the split pane.
			split.setTopComponent(treeScrollPane);
			split.setBottomComponent(rightPanel);
			// The divider starts at a fixed 200 pixels in either orientation; splitRatio affects
			// only the preferred sizes.
			split.setDividerLocation(200);
			split.setFocusable(false);
				
			// Must follow rebuildTree, because each button is created with the current
			// worldSolutionTree.
			rebuildButtonPanel(buttonPanel);
			buttonScrollPane.getViewport().add(buttonPanel);

			//Size the viewports from the split ratio
			if (isLayoutHorizontal)
			{
				buttonScrollPane.getViewport().setPreferredSize(
					new Dimension(Math.round(windowWidth * (1-splitRatio)), windowHeight));
				treeScrollPane.getViewport().setPreferredSize(
					new Dimension(Math.round(windowWidth * splitRatio), windowHeight));
			} else {
				// Vertical: both viewports get round(height × 0.25) in height, e.g. 750 gives
				// round(187.5) = 188.
				buttonScrollPane.getViewport().setPreferredSize(
					new Dimension(windowWidth, Math.round(windowHeight * splitRatio)));
				treeScrollPane.getViewport().setPreferredSize(
					new Dimension(windowWidth, Math.round(windowHeight * splitRatio)));
			}
				
			// Set before refreshStatusPanel below, which reads it.
			this.iLineStyleUser = iLineStyleUser;
				
			//	Update the layout
			validate();

			// DISPOSE_ON_CLOSE makes the close box call the overridden dispose after windowClosing
			// has saved the location.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				
			refreshStatusPanel();
				
			// The JFrame add goes to the content pane's BorderLayout CENTER, which the split pane
			// now fills alone.
			add(split);
		}
		catch(Exception ex)
		{
			// Any failure is logged and swallowed, leaving whatever part of the window was already
			// built.
			System.out.println("Automatically Generated Exception Log(StyleSelector.java,330)[" + ex.getClass() + "]: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
		
	// rebuildWindow
	// 		Will refresh current window using new parameters
	private void rebuildWindow()
	{
		// Uses the stored solution and style user, so only the layout fields set by the calling
		// action change.
		init(	solution, iLineStyleUser );
	}

	public void dockWindow() 
	{
		docked = true;
			
		// The location is read before the move to 0,0 so undockWindow and getInstance can restore
		// it.
		undockedLocationX = getLocation().x;
		undockedLocationY = getLocation().y;
			
		setLocation(0, 0);
			
		ICadWinAPICalls.setParent(Util.getJHWND(this), 
				ICadWinAPICalls.getParent(StyleSelector.cadDocHWND));
			
		toFront();
	}
		
	public void dockRight()
	{
		// TODO Right Dock Position
	}
		
	public void dockTop()
	{
		// TODO Top Dock Position
	}
		
	public void dockBottom()
	{
		// TODO Bottom Dock Position
	}
		
		
	public void undockWindow()
	{
		docked = false;
			
		// Passes 0 as the new parent handle, then restores the location saved when docking.
		ICadWinAPICalls.setParent(Util.getJHWND(this), 0);
			
		setLocation(undockedLocationX, undockedLocationY);
			
		toFront();
	}
		
	public void expandAllBranches()
	{
		// getRowCount is read again on every pass, so rows revealed by expanding earlier rows are
		// expanded too, down to every level.
		for (int i = 0; i < worldSolutionTree.getRowCount(); i++)						
			worldSolutionTree.expandRow(i);
	}

	public void collapseAllBranches()
	{
		// Collapsing a row hides its descendants and shortens the row count, so the loop ends once
		// each remaining visible row is collapsed.
		for (int i = 0; i < worldSolutionTree.getRowCount(); i++)						
			worldSolutionTree.collapseRow(i);
	}
				
	protected void rebuildTree(DefaultMutableTreeNode solution)
	{
		// Replaces both the tree field and its scroll pane; the caller must put the new
		// treeScrollPane into the window.
		worldSolutionTree = WrapperManager.getCadStyleSelectorWrapper()
				.rebuildTree(this,solution);

		treeScrollPane = new JScrollPane(worldSolutionTree);
	}
		
	/**
	 * Rebuilds only the buttons for a new node; the tree is left as it is.
	 */
	public void rebuildContents(DefaultMutableTreeNode solution)
	{
		buttonPanel.removeAll();

		this.solution = solution;

		rebuildButtonPanel(buttonPanel);
	}
		
	/**
	 * Adds one button for each direct child the wrapper returns a button for. elemIndex is
	 * incremented before use, so e.g. three vertical buttons land at gridy 2, 3 and 4 with gridx
	 * 1. A null solution throws at children().
	 */
	protected void rebuildButtonPanel(JPanel bPanel)
	{
		this.setTitle("Palette");
		
		buttonCount = 0;
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 1;
		gbc.gridy = 1;

		bPanel.setLayout(gbl);
		gbc.fill = GridBagConstraints.BOTH;
			
		toolButtonGroup = new ButtonGroup();

		int elemIndex = 1;
		for (Enumeration enu = solution.children();
			enu.hasMoreElements();)
		{
			DefaultMutableTreeNode treeNode = 
				(DefaultMutableTreeNode) enu.nextElement();
			
			AbstractButton button = WrapperManager
				.getCadStyleSelectorWrapper()
					.getStyleSelectorButton(treeNode, worldSolutionTree, view);
					
			if (button != null)
			{
				toolButtonGroup.add(button);
				button.addActionListener(this);
			
				if (isLayoutHorizontal)
				{
					elemIndex++;
					gbc.gridx = elemIndex;	
				} else {						
					elemIndex++;
					gbc.gridy = elemIndex;
				}
				gbl.setConstraints(button, gbc);
				bPanel.add(button);

				buttonCount++;
			}	
		}
			
		//	Resize panel so it will show all buttons
		if (isLayoutHorizontal)
			bPanel.setPreferredSize(new Dimension(
				buttonCount * StyleSelectorButton.BUTTON_WIDTH, 
				StyleSelectorButton.BUTTON_HEIGHT));
		else
			bPanel.setPreferredSize(new Dimension(
				StyleSelectorButton.BUTTON_WIDTH,
				buttonCount * StyleSelectorButton.BUTTON_HEIGHT));
						
		// The panel may already be on screen, so the layout must be recomputed and redrawn after
		// its children change.
		bPanel.revalidate();
		bPanel.repaint();
	}


	/**
	 * Clearing the singleton first lets getInstance build a fresh frame; docked and the undocked
	 * location are static and remain.
	 */
	public void dispose()
   	{
   		instance = null;
   		CoreFrameFactory.removeLibraryPropertiesChangeEventListener(this);
   		super.dispose();
   	}

	protected void refreshStatusPanel()
	{
		// String concatenation turns a null style into the text "null" instead of throwing.
		statusLabel.setText("Current style: " + 
			iLineStyleUser.getILineStyle());
	}
				
	private boolean areButtonsEqual(StyleSelectorButton b1, StyleSelectorButton b2)
	{
		// Null on either side counts as not equal; otherwise the same object or identical text
		// counts as equal.
		if ((b1 == null) || (b2 == null)) return false;

		if (b1.equals(b2) || b1.getText().equals(b2.getText())) return true;
		return false;
	}
		
	// ********* Event Handler Methods *********** //
		
	// actionPerformed - is executed when the user selects a style button 
	// (any of the buttons in the right panel).
	public void actionPerformed(ActionEvent event)
	{
		// Only style buttons are handled; other action sources are ignored.
		if (event.getSource() instanceof CadStyleSelectorButton)
		{
			CadStyleSelectorButton button = (CadStyleSelectorButton) (event.getSource());
			
			if (!button.equals(toolButton))
			{
				button.handleButtonSelect(this);
				toolButton = button;
			}
		}
	}

	/**
	 * All tree selection handling is delegated to the wrapper with this frame as context.
	 */
	public void valueChanged(TreeSelectionEvent ev)
	{
		WrapperManager.getCadStyleSelectorWrapper()
			.treeValueChanged(this,ev);
	}
		
	public void setListenerId(int id) {}
	
	/**
	 * Listener ids are not tracked: the setter ignores its value and this always returns 0.
	 */
	public int getListenerId() { return 0; }
		
	/**
	 * Reloading the model drops the tree's expansion state, so the parent of the previous
	 * selection is expanded again before the buttons are rebuilt. The cast requires the
	 * wrapper-built tree to use a DefaultTreeModel.
	 */
	public void libraryChanged()
	{	
		selectionPath = worldSolutionTree.getSelectionPath();

		((DefaultTreeModel)worldSolutionTree.getModel()).reload();

		if(selectionPath != null)
			worldSolutionTree.expandPath(selectionPath.getParentPath());

		rebuildContents(solution);
	}

	public void windowOpened(WindowEvent e)
	{
	}
		
	public void windowClosing(WindowEvent e) 
	{
		// Only the undocked location is kept; a docked frame sits at 0,0 inside the CAD window.
		if (!docked)
		{
			undockedLocationX = getLocation().x;
			undockedLocationY = getLocation().y;
		}
	}
		
	public void windowClosed(WindowEvent e) 
	{
	}
		
	public void windowIconified(WindowEvent e)
	{
		// UNIMPLEMENTED
	}
		
	public void windowDeiconified(WindowEvent e)
	{
		// UNIMPLEMENTED
	}
		
	public void windowActivated(WindowEvent e)
	{
		// UNIMPLEMENTED
	}
		
	public void windowDeactivated(WindowEvent e)
	{
		// UNIMPLEMENTED
	}
		
	/**
	 * A lazy solution is loaded unless it is already loaded or corrupt, then unwrapped. If
	 * validation passes, a popup menu gets an Add or Edit action, and without a popup the add
	 * command runs at once.
	 */
	public void addNonVisibleItem(VisibleSolutionInterface vsi, JPopupMenu popupMenu, Class<?> requiredClass)
	{
		if (vsi instanceof LazySolution)
		{
			if (!((LazySolution) vsi).isLoaded() && !((LazySolution) vsi).isCorrupt())
				((LazySolution)vsi).load();
			
			vsi = ((LazySolution) vsi).getSolution();
		}
		// Final copy of the unwrapped solution so the anonymous action below can capture it.
		final VisibleSolutionInterface newSolInterface = vsi;
		
		if (validateEntity(vsi, requiredClass))
		{
			// getNonVisible runs on a clone of the only child entity; a null result ends the
			// method with no menu item and no command.
			final TypeableEntity entity = ((TypeableEntity)vsi.getChildEntityAt(0).clone()).getNonVisible();
			if(entity == null)
				return;
				
			// Decides only the label: "Edit" when the current solution's controller already has
			// this entity, "Add" otherwise.
			boolean isEditing = NonVisibleItemController.createInstance(IceApp.getCurrentSolution()).exists(new NonVisibleItem(entity));
			
			if(popupMenu != null)
			{
				popupMenu.add(new AbstractAction((isEditing ? "Edit Non Visible Item" : "Add Non Visible Item"))
				{
					public void actionPerformed(ActionEvent e)
					{
						 nonVisibleListAction(entity, newSolInterface);
					}
				});
			}
			else
			{
				// Without a popup the add command runs directly, without the addEntity call that
				// nonVisibleListAction makes first.
				Solution solution = IceApp.getCurrentSolution();
				CommandModule.getInstance().executeAddNonVisibleListCommand(solution, entity);
			}
		}
	}
	
	/**
	 * True only when there is exactly one child, its class is assignable to clazz and its
	 * handleNonVisible returns true, e.g. two children give false without checking the class.
	 */
	private boolean validateEntity(VisibleSolutionInterface vsi, Class<?> clazz)
	{
		boolean validClass = false;
		boolean selectedOneItem = vsi.getChildCount() == 1;
		try
		{
			if (selectedOneItem)
				validClass = clazz.isAssignableFrom(vsi.getChildEntityAt(0).getClass());
		}
		catch(ClassCastException e)
		{
		}
		if(selectedOneItem && !vsi.getChildEntityAt(0).handleNonVisible())
			validClass = false;
		return selectedOneItem && validClass;
	}
	
	public void nonVisibleListAction(TypeableEntity entity, VisibleSolutionInterface vsi)
	{
		// Acts only on a solution or a DumbSolution; for anything else nothing is added.
		if (vsi.isSolution() || vsi instanceof DumbSolution)
		{
			Solution solution = IceApp.getCurrentSolution();
			NonVisibleItemController.createInstance(solution).addEntity(entity, true);
			CommandModule.getInstance().executeAddNonVisibleListCommand(solution, entity);
		}
	}

	public ILineStyleUser getILineStyleUser()
	{
		return iLineStyleUser;
	}

	public void setSelectionPath(TreePath selectionPath)
	{
		// The next libraryChanged overwrites this with the tree's own selection.
		this.selectionPath = selectionPath;
	}

	public JTree getWorldSolutionTree()
	{
		// Each init replaces the tree, so a reference taken before a layout switch points to a
		// tree no longer shown.
		return worldSolutionTree;
	}
}
