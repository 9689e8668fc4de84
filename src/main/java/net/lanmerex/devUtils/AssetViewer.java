/*
 * Runs a Swing desktop browser for asset files. Files are gathered from chosen files or
 * directories, or from a saved list, into the master `files` vector; `listModel` is a filtered
 * view of it, and the two texture panels mirror its texture entries. Selecting a list row shows
 * that file in one of four main cards (empty, SVG, texture grid, 3D model with texture picker),
 * and `setMainContentPanel` swaps in the matching toolbar card. A `FileMonitor` reports changed
 * files; they are flagged, and `updateReloadButtons` then enables the Reload button for the
 * visible card. SVG scan and fix run on background threads, and a 100 ms Swing `Timer` polls them
 * to drive the progress bar and copy their results back into `files`.
 */
package net.lanmerex.devUtils;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lanmerex.AuthorizationProxy;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.LogConsole;
import net.lanmerex.icehelp.IceHelpFrame;
import net.lanmerex.icelib.filehandling.FileFilters.GenericMultiFileFilter;
import net.lanmerex.icelib.ui.TextureListPanel;
import net.lanmerex.icelib.ui.TextureListPanelListener;
import net.lanmerex.icelib.utils.GVTObject;
import net.lanmerex.utilities.FileMonitor;
import net.lanmerex.utilities.FileMonitorListener;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.PropertyConfigurator;

/**
 * One instance listens to all of its own widgets, menus, list, window, texture panels and file
 * monitor, so `actionPerformed` and `keyPressed` tell events apart by comparing `getSource()`
 * against the stored component fields.
 */
public class AssetViewer implements ActionListener, ListSelectionListener, WindowListener, TextureListPanelListener, FileMonitorListener, KeyListener{
	
	/**
	 * Card names in `mainCardLayout`; `setMainContentPanel` pairs each with the action card of the
	 * same kind below.
	 */
	protected static final String EMPTY_PANEL = "EMPTY_PANEL";
	protected static final String SVG_PANEL = "SVG_PANEL";
	protected static final String TEXTURE_PANEL = "TEXTURE_PANEL";
	protected static final String MODEL3D_PANEL = "MODEL3D_PANEL";
	
	/**
	 * Card names in `actionCardLayout`, the toolbar strip above the main content.
	 */
	protected static final String EMPTY_ACTION_PANEL = "EMPTY_ACTION_PANEL";
	protected static final String SVG_ACTION_PANEL = "SVG_ACTION_PANEL";
	protected static final String TEXTURE_ACTION_PANEL = "TEXTURE_ACTION_PANEL";
	protected static final String MODEL3D_ACTION_PANEL = "MODEL3D_ACTION_PANEL";
	
	/**
	 * Card names for the bottom strip: `setStatusMessage` shows the message card, while `fix` and
	 * `scan` switch to the progress card until the timer reports completion.
	 */
	protected static final String STATUS_MESSAGE_PANEL = "STATUS_MESSAGE_PANEL";
	protected static final String STATUS_PROGRESS_PANEL = "STATUS_PROGRESS_PANEL";
	
	protected JSplitPane mainSplitPane;

	// main panels
	protected CardLayout mainCardLayout;
	protected JPanel mainHolderPanel;
	 
	protected JPanel emptyContentPanel;
	protected SVGPanel svgPanel;
	protected TextureListPanel texturePanel;
	protected JScrollPane textureScrollPane;
	
	protected Model3DPanel model3DPanel;
	protected TextureListPanel model3DTexturePanel;
	protected JScrollPane model3DTextureScrollPane;
	protected JSplitPane model3DSplitPane;
	/**
	 * Becomes true the first time the 3D card is shown, so the divider is centred only once and
	 * later user drags are kept.
	 */
	protected boolean model3DDividerLocationSet;
	
	/**
	 * Which main card is visible. It is compared by identity in `setMainContentPanel`,
	 * `updateReloadButtons`, `buttonSelected` and the filter-toggle handler. It starts as the
	 * empty panel, which is the first card added and so the one `CardLayout` shows first.
	 */
	protected JComponent currentPanel;
	
	/**
	 * Holds only the entries of `files` that pass the three filter toggles, so list indices refer
	 * to this model and not to `files`.
	 */
	protected DefaultListModel listModel;
	protected JList loadedList;
	protected JScrollPane loadedListScrollPane;
	protected AssetViewerListCellRenderer cellRenderer;
	protected JToggleButton listFilterButtonSVG;
	protected JToggleButton listFilterButtonTexture;
	protected JToggleButton listFilterButton3DModels;
	protected JPanel listPanel;
	
	// status panels
	protected CardLayout statusCardLayout;
	protected JPanel holderStatusPanel;
	
	protected JPanel progressPanel;
	protected JProgressBar progressBar;
	protected JLabel progressLabel;
	
	protected JPanel statusMessagePanel;
	protected JLabel statusMessageLabel;
	
	// action panels
	protected CardLayout actionCardLayout;
	protected JPanel actionHolderPanel;
	protected JPanel emptyActionPanel;
	protected JPanel svgActionPanel;
	protected JPanel textureActionPanel;
	protected JPanel model3DActionPanel;
	
	// buttons for action panel, not to be confused with list filter buttons
	protected JButton emptyButtonDir;
	protected JButton emptyButtonClear;

	protected JButton textureButtonDir;
	protected JButton textureButtonClear;
	protected JButton textureButtonView;
	protected JButton textureButtonReload;
	
	protected JButton model3DButtonDir;
	protected JButton model3DButtonClear;
	protected JButton model3DButtonViewText;
	protected JToggleButton model3DButtonGrid;
	protected JButton model3DButtonReload;
	
	protected JButton SVGButtonDir;
	protected JButton SVGButtonClear;
	protected JButton SVGButtonFix;
	protected JButton SVGButtonScan;
	protected JButton SVGButtonViewText;
	protected JButton SVGButtonReload;
	
	// miscellaneous
	protected File startingDir;
	/**
	 * Fires every 100 ms back into `actionPerformed`; it is started only by `fix` and `scan` and
	 * stopped when their task reports done, or on shutdown.
	 */
	protected Timer updateTimer;
	protected JFrame rootWindow;
	protected TextureViewer textureViewer;
	
	/**
	 * Master list of loaded assets in load order. `addAssetFile` keeps file names unique here, and
	 * `save` writes this list, not the filtered view.
	 */
	protected Vector<AssetFile> files;	
	protected JCheckBoxMenuItem recursiveCheckBox;
	protected JCheckBoxMenuItem fullPathCheckBox;
	
	protected JMenuItem quitMenuItem;
	protected JMenuItem openMenuItem;
	protected JMenuItem saveMenuItem;
	protected JMenuItem helpMenuItem;
	protected JMenuItem showVerticesMenuItem;
	
	/**
	 * Non-null only while a fix or scan task is running; the timer branch and `shutDown` test
	 * these for null to decide what to poll or stop.
	 */
	protected SVGFixer fixerTask;
	protected SVGFixScanner scannerTask;
	
	/**
	 * Started in the constructor with an interval argument of 1000. Files are registered in
	 * `addAssetFile` and all of them are removed in `clear`; change reports arrive in
	 * `fileChanged`.
	 */
	protected FileMonitor fileMonitor;

	/**
	 * Main entry to application; set up log4j and Swing related configuration.
	 * @param args	arguments from command line, none currently supported
	 */
	public static void main(String[] args) {

		// log4j and the look and feel are set before the constructor builds any window, because
		// frame decoration defaults only apply to frames created afterwards.
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);
		setDefaultLookAndFeel();
		new AssetViewer();
		
	}
	
	/**
	 * Builds the whole window in a fixed order. `setupListPanel` must run before the main split
	 * pane (it creates `loadedListScrollPane`) and before the renderer is configured (it creates
	 * `cellRenderer`). The status label must exist before `setStatusMessage` is first called.
	 */
	public AssetViewer() {
		
		// check authorization
		AuthorizationProxy.performAuthorization();
		
		GridBagConstraints constraints;
		GridBagLayout layout;
		int[] columnWidths;
		int[] rowHeights;
		double[] columnWeights;
		double[] rowWeights;
		
		// initialization
		columnWidths = new int[] {200};
		columnWeights = new double[] {1.0};
		rowHeights = new int[] {50,500,50};
		rowWeights = new double[] {0, 1, 0};
		
		// One texture viewer window is created here and reused by every View click.
		textureViewer = new TextureViewer();
		textureViewer.setSize(600,600);
		
		// Starts at the working directory. `chooseDir` replaces it with the first chosen entry,
		// and the open, save and load choosers all start from it.
		startingDir = new File(".");
		// Created but not started; `fix` and `scan` start it.
		updateTimer = new Timer(100, this);
		files = new Vector<AssetFile>();
		
		// initialize file monitor
		fileMonitor = new FileMonitor();
		fileMonitor.startMonitoring(1000);
		fileMonitor.addListener(this);
		
		//create root window
		rootWindow = new JFrame();
		rootWindow.setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
		rootWindow.setTitle("ICE Asset Viewer");
		// Closing the window also triggers `windowClosing`, which calls `shutDown` and ends the
		// process, so the dispose setting is not the last step on close.
		rootWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		// functional groups
		constraints = new GridBagConstraints();
		layout = new GridBagLayout();
		layout.rowWeights = rowWeights;
		layout.rowHeights = rowHeights;
		layout.columnWeights = columnWeights;
		layout.columnWidths = columnWidths;
		rootWindow.getContentPane().setLayout(layout);
		
		// action holder panel
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 4;
		constraints.gridx = 0;
		constraints.gridy = 0;
		actionCardLayout = new CardLayout();
		actionHolderPanel = new JPanel(actionCardLayout);
		rootWindow.getContentPane().add(actionHolderPanel,constraints);
		
		// empty action panel
		emptyActionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		emptyButtonDir = new JButton("Load");
		emptyActionPanel.add(emptyButtonDir);
		emptyButtonDir.addActionListener(this);
		
		emptyButtonClear = new JButton("Clear");
		emptyButtonClear.addActionListener(this);
		emptyActionPanel.add(emptyButtonClear);
		
		// Each toolbar card is registered under its name constant; `setMainContentPanel` is the
		// only place that switches between them.
		actionHolderPanel.add(emptyActionPanel,EMPTY_ACTION_PANEL);
		
		// svg action panel
		svgActionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		SVGButtonDir = new JButton("Load");
		SVGButtonDir.addActionListener(this);
		svgActionPanel.add(SVGButtonDir);
		
		SVGButtonClear = new JButton("Clear");
		SVGButtonClear.addActionListener(this);
		svgActionPanel.add(SVGButtonClear);
		
		SVGButtonScan = new JButton("Scan All");
		SVGButtonScan.addActionListener(this);
		svgActionPanel.add(SVGButtonScan);
		
		SVGButtonFix = new JButton("Fix All");
		SVGButtonFix.addActionListener(this);
		svgActionPanel.add(SVGButtonFix);
		
		SVGButtonViewText = new JButton("View Text");
		SVGButtonViewText.addActionListener(this);
		svgActionPanel.add(SVGButtonViewText);
		
		SVGButtonReload = new JButton("Reload");
		SVGButtonReload.addActionListener(this);
		// Reload buttons start disabled; only `updateReloadButtons` and the reload handlers change
		// their state afterwards.
		SVGButtonReload.setEnabled(false);
		svgActionPanel.add(SVGButtonReload);
		
		actionHolderPanel.add(svgActionPanel,SVG_ACTION_PANEL);
		
		// texture action panel
		textureActionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		textureButtonDir = new JButton("Load");
		textureButtonDir.addActionListener(this);
		textureActionPanel.add(textureButtonDir);
		
		textureButtonClear = new JButton("Clear");
		textureButtonClear.addActionListener(this);
		textureActionPanel.add(textureButtonClear);
		
		textureButtonView = new JButton("View");
		textureButtonView.addActionListener(this);
		textureActionPanel.add(textureButtonView);
		
		textureButtonReload = new JButton("Reload");
		textureButtonReload.addActionListener(this);
		textureButtonReload.setEnabled(false);
		textureActionPanel.add(textureButtonReload);
				
		actionHolderPanel.add(textureActionPanel,TEXTURE_ACTION_PANEL);
		
		// model 3D action panel
		model3DActionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		model3DButtonDir = new JButton("Load");
		model3DButtonDir.addActionListener(this);
		model3DActionPanel.add(model3DButtonDir);
		
		model3DButtonClear = new JButton("Clear");
		model3DButtonClear.addActionListener(this);
		model3DActionPanel.add(model3DButtonClear);
		
		model3DButtonViewText = new JButton("View Text");
		model3DButtonViewText.addActionListener(this);
		model3DActionPanel.add(model3DButtonViewText);
		
		model3DButtonGrid = new JToggleButton("Grid");
		model3DButtonGrid.addActionListener(this);
		model3DButtonGrid.setSelected(true);
		model3DActionPanel.add(model3DButtonGrid);
		
		model3DButtonReload = new JButton("Reload");
		model3DButtonReload.addActionListener(this);
		model3DButtonReload.setEnabled(false);
		model3DActionPanel.add(model3DButtonReload);
		
		actionHolderPanel.add(model3DActionPanel,MODEL3D_ACTION_PANEL);
		
		// main content area (non-list)
		emptyContentPanel = new JPanel();
		svgPanel = new SVGPanel();
		texturePanel = new TextureListPanel();
		// The texture grid scrolls vertically only, so the panel must wrap to the viewport width;
		// the increments below move it 48 pixels per step.
		textureScrollPane = new JScrollPane(texturePanel,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		texturePanel.addTextureListPanelListener(this);
		
		textureScrollPane.getVerticalScrollBar().setBlockIncrement(48);
		textureScrollPane.getVerticalScrollBar().setUnitIncrement(48);
		
		model3DPanel = new Model3DPanel();
		// `init` is called before `getPanel()` is placed into the split pane below.
		model3DPanel.init();
		model3DTexturePanel = new TextureListPanel();
		model3DTextureScrollPane = new JScrollPane(model3DTexturePanel,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Model view on the left and texture picker on the right; a resize weight of 0.5 shares
		// any extra width equally between them.
		model3DSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,model3DPanel.getPanel(),model3DTextureScrollPane);
		model3DSplitPane.setResizeWeight(0.5);		
		model3DDividerLocationSet = false;
		model3DTexturePanel.addTextureListPanelListener(this);
		model3DTextureScrollPane.getVerticalScrollBar().setBlockIncrement(48);
		model3DTextureScrollPane.getVerticalScrollBar().setUnitIncrement(48);
		
		// The empty card is added first, so it is the card shown at start-up, matching the initial
		// value of `currentPanel`.
		mainCardLayout = new CardLayout();
		mainHolderPanel = new JPanel(mainCardLayout);
		mainHolderPanel.add(emptyContentPanel,EMPTY_PANEL);
		mainHolderPanel.add(svgPanel,SVG_PANEL);
		mainHolderPanel.add(textureScrollPane,TEXTURE_PANEL);
		mainHolderPanel.add(model3DSplitPane,MODEL3D_PANEL);
		mainHolderPanel.setPreferredSize(new Dimension(400,400));
		
		// main content area (list)
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		
		// Must run before the split pane is built on the next lines, which reads
		// `loadedListScrollPane`.
		setupListPanel();
		
		mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,loadedListScrollPane,mainHolderPanel);
		rootWindow.getContentPane().add(mainSplitPane,constraints);
		
		// status panel
		
		// progress panel
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressLabel = new JLabel();
		progressPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		progressPanel.add(progressBar);
		progressPanel.add(progressLabel);
		
		// status panel
		statusMessageLabel = new JLabel();
		statusMessagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		statusMessagePanel.add(statusMessageLabel);
		
		// holder status panel
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 4;
		constraints.gridheight = 1;
		statusCardLayout = new CardLayout();
		holderStatusPanel = new JPanel(statusCardLayout);
		holderStatusPanel.add(progressPanel,STATUS_PROGRESS_PANEL);
		holderStatusPanel.add(statusMessagePanel,STATUS_MESSAGE_PANEL);
		rootWindow.getContentPane().add(holderStatusPanel,constraints);
		// The progress card was added first and would otherwise be showing; this switches the
		// strip to the empty message card.
		setStatusMessage("");
		
		// create menu bar
		JMenuBar menuBar = new JMenuBar();
		rootWindow.setJMenuBar(menuBar);
		
		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		
		openMenuItem = new JMenuItem("Open");
		openMenuItem.addActionListener(this);
		fileMenu.add(openMenuItem);
		
		saveMenuItem = new JMenuItem("Save");
		saveMenuItem.addActionListener(this);
		fileMenu.add(saveMenuItem);
		
		quitMenuItem = new JMenuItem("Quit");
		quitMenuItem.addActionListener(this);
		fileMenu.add(quitMenuItem);
		
		JMenu optionsMenu = new JMenu("Options");
		menuBar.add(optionsMenu);
		
		// Recursion defaults on; `loadDir` reads the box on every call, so a change affects the
		// next load.
		recursiveCheckBox = new JCheckBoxMenuItem("Recursive");
		recursiveCheckBox.setSelected(true);
		optionsMenu.add(recursiveCheckBox);
		
		fullPathCheckBox = new JCheckBoxMenuItem("Full Paths");
		fullPathCheckBox.setSelected(false);
		fullPathCheckBox.addActionListener(this);
		// The renderer's flag starts unchecked to match the box. The menu handler flips the
		// renderer's own flag rather than reading the box, so the two must start equal.
		cellRenderer.setRenderFullPaths(false);
		optionsMenu.add(fullPathCheckBox);
		
		JMenu toolsMenu = new JMenu("Tools");
		menuBar.add(toolsMenu);
		
		showVerticesMenuItem = new JMenuItem("Show Vertices");
		showVerticesMenuItem.addActionListener(this);
		toolsMenu.add(showVerticesMenuItem);
		
		JMenu helpMenu = new JMenu("Help");
		menuBar.add(helpMenu);
		
		helpMenuItem = new JMenuItem("Help");
		helpMenuItem.addActionListener(this);
		helpMenu.add(helpMenuItem);
		
		// initialize rendering states
		currentPanel = emptyContentPanel;
		
		// show the root window
		rootWindow.addWindowListener(this);
		rootWindow.setSize(800,600);
		rootWindow.setVisible(true);
		
	}
	
	/**
	 * Builds the left column: a row of three filter toggles above the asset list, all inside one
	 * scroll pane. It sets `listModel`, `loadedList`, `cellRenderer` and `loadedListScrollPane`,
	 * which the constructor uses afterwards.
	 */
	protected void setupListPanel() {
		
		GridBagConstraints constraints;
		GridBagLayout layout;
		int[] columnWidths;
		int[] rowHeights;
		double[] columnWeights;
		double[] rowWeights;
		Insets insets;
		JPanel panel;
		
		// initialization
		columnWidths = new int[] {200};
		columnWeights = new double[] {1.0};
		// A 10-pixel toggle row above a 500-pixel list row; only the list row has weight, so it
		// takes any extra height.
		rowHeights = new int[] {10,500};
		rowWeights = new double[] {0, 1};
		insets = new Insets(3,1,1,3);
		
		constraints = new GridBagConstraints();
		layout = new GridBagLayout();
		layout.rowWeights = rowWeights;
		layout.rowHeights = rowHeights;
		layout.columnWeights = columnWeights;
		layout.columnWidths = columnWidths;
		
		listPanel = new JPanel();
		listPanel.setLayout(layout);
		
		// row 1
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		
		panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		listPanel.add(panel,constraints);
		
		listFilterButtonSVG = new JToggleButton("SVGs");
		listFilterButtonSVG.addActionListener(this);
		// All three filters start selected, so every loaded SVG, texture or model file is listed
		// until a toggle is turned off.
		listFilterButtonSVG.setSelected(true);
		listFilterButtonSVG.setMargin(insets);
		panel.add(listFilterButtonSVG);
		
		listFilterButtonTexture = new JToggleButton("Textures");
		listFilterButtonTexture.addActionListener(this);
		listFilterButtonTexture.setSelected(true);
		listFilterButtonTexture.setMargin(insets);
		panel.add(listFilterButtonTexture);
		
		listFilterButton3DModels = new JToggleButton("Models");
		listFilterButton3DModels.addActionListener(this);
		listFilterButton3DModels.setSelected(true);
		listFilterButton3DModels.setMargin(insets);
		panel.add(listFilterButton3DModels);
		
		// row 2
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 3;
		constraints.gridheight = 1;
		
		listModel = new DefaultListModel();
		loadedList = new JList(listModel);
		loadedList.addListSelectionListener(this);
		loadedList.addKeyListener(this);
		// Single selection; `getCurrentFile` and the Delete key handler read only the first
		// selected index.
		loadedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		cellRenderer = new AssetViewerListCellRenderer();
		loadedList.setCellRenderer(cellRenderer);
		// The list is added to `listPanel` and the whole panel is wrapped in the scroll pane, so
		// the filter toggles scroll away with the list.
		listPanel.add(loadedList,constraints);
		
		loadedListScrollPane = new JScrollPane(listPanel);
		loadedListScrollPane.setPreferredSize(new Dimension(200,400));
		
	}
	
	/**
	 * Sets the default look and feel for the ICE application.
	 */ 
	public static void setDefaultLookAndFeel() {
		// If the system look and feel cannot be set, the stack trace is printed and the current
		// one stays; the decoration flags below are set either way.
		try {
		    // Set System L&F
	        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    } 
	    catch (Exception e) {
	       e.printStackTrace();
	    }
		JFrame.setDefaultLookAndFeelDecorated(true);
		IceDialog.setDefaultLookAndFeelDecorated(true);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		
		// The four Load buttons, one on each toolbar card, share the same handler, and likewise
		// the four Clear buttons further down.
		if (event.getSource() == emptyButtonDir || event.getSource() == SVGButtonDir || event.getSource() == textureButtonDir || event.getSource() == model3DButtonDir) {
			chooseDir();
		}
		else if (event.getSource() == SVGButtonFix) {
			fix();
		}
		else if (event.getSource() == SVGButtonScan) {
			scan();
		}
		else if (event.getSource() == SVGButtonViewText || event.getSource() == model3DButtonViewText) {
			// Passes the selected file's name to a new `LogConsole`; the click does nothing when
			// no row is selected.
			AssetFile currentFile = getCurrentFile();
			if (currentFile != null) {
				new LogConsole(currentFile.getFileName());
			}
		}
		else if (event.getSource() == SVGButtonReload) {
			AssetFile currentFile = getCurrentFile();
			if (currentFile != null) {
				GVTObject obj = new GVTObject("file:///" + currentFile.getFileName());
				Vector<GVTObject> svgs = new Vector<GVTObject>();
				svgs.add(obj);
				svgPanel.setSVGs(svgs);
				svgPanel.repaint();
				currentFile.setNewerVersionAvailable(false);
				SVGButtonReload.setEnabled(false);
			}
		}
		else if (event.getSource() == model3DButtonGrid) {
			model3DPanel.setGridShown(model3DButtonGrid.isSelected());
		}
		else if (event.getSource() == model3DButtonReload) {
			// The 3D Reload runs two independent checks: first the model, if it is flagged, then
			// the texture selected in the picker, if it is flagged. One click can reload both.
			AssetFile currentFile = getCurrentFile();
			if (currentFile != null && currentFile.isNewerVersionAvailable()) {
				currentFile.setNewerVersionAvailable(false);
				model3DPanel.setModel(currentFile.getFileName());
				model3DButtonReload.setEnabled(false);
				
				// need to reset textures
				String selectedTexture = model3DTexturePanel.getSelectedTexture();
				if (selectedTexture != null) {
					model3DPanel.setTexture(selectedTexture);
				}
				
			}
			String selectedTexture = model3DTexturePanel.getSelectedTexture();
			if (selectedTexture != null) {
				AssetFile af = getAssetFile(selectedTexture);
				if (af != null && af.isNewerVersionAvailable()) {
					
					// update texture library in appropriate places
					texturePanel.reloadTexture(af.getFileName());
					model3DTexturePanel.reloadTexture(af.getFileName());
					// `ImagePool.reloadTexture` takes the directory and the bare file name
					// separately, so the stored absolute path is split here before the call.
					String fileName = IceFileUtilities.parseFileNameFromPath(af.getFileName());
					String pathNoFileName = IceFileUtilities.parsePathNoFileNameFromPath(af.getFileName());
					ImagePool.getImagePool().reloadTexture(pathNoFileName, fileName);
					af.setNewerVersionAvailable(false);
					
					// The refreshed texture is reapplied to the model so the 3D view stops using
					// the old image.
					model3DPanel.setTexture(af.getFileName());
					model3DButtonReload.setEnabled(false);
				}
			}
		}
		else if (event.getSource() == emptyButtonClear || event.getSource() == SVGButtonClear || event.getSource() == textureButtonClear || event.getSource() == model3DButtonClear) {
			clear();
		}
		else if (event.getSource() == textureButtonView) {
			AssetFile currentFile = getCurrentFile();
			if (currentFile != null) {
				textureViewer.setTexture(currentFile.getFileName());
				textureViewer.setVisible(true);
			}
		}
		else if (event.getSource() == textureButtonReload) {
			AssetFile currentFile = getCurrentFile();
			if (currentFile != null) {
				
				// update texture library in appropriate places
				texturePanel.reloadTexture(currentFile.getFileName());
				model3DTexturePanel.reloadTexture(currentFile.getFileName());
				String fileName = IceFileUtilities.parseFileNameFromPath(currentFile.getFileName());
				String pathNoFileName = IceFileUtilities.parsePathNoFileNameFromPath(currentFile.getFileName());
				ImagePool.getImagePool().reloadTexture(pathNoFileName, fileName);
				currentFile.setNewerVersionAvailable(false);
				textureButtonReload.setEnabled(false);
			}
		}
		else if (event.getSource() == quitMenuItem) {
			shutDown();
		}
		else if (event.getSource() == openMenuItem) {
			open();
		}
		else if (event.getSource() == saveMenuItem) {
			save();
		}
		else if (event.getSource() == showVerticesMenuItem) {
			showVertices();
		}
		else if (event.getSource() == helpMenuItem) {
			help();
		}
		else if (event.getSource() == fullPathCheckBox) {
			// Rows are laid out again after the flag changes; see the reinsert below.
			cellRenderer.setRenderFullPaths(!cellRenderer.isRenderFullPaths());
			loadedList.repaint();
			
			// re-insert the first element so the list lays itself out again
			if (listModel.size() > 0)
			{
				AssetFile af = (AssetFile)listModel.getElementAt(0);
				listModel.remove(0);
				listModel.insertElementAt(af, 0);
			}
		}
		else if (event.getSource() == listFilterButtonSVG || event.getSource() == listFilterButtonTexture || event.getSource() == listFilterButton3DModels) {
			// Rebuilds the list from `files` using the new toggle states, which drops any
			// selection.
			calculateListModelFiles();
			
			// special case -- if textures toggled and the texture panel is being displayed, then center on
			// the currently selected texture, if any
			if (listFilterButtonTexture.isSelected() && currentPanel == textureScrollPane)
			{
				// The selected texture in the grid is matched against list entries by full file
				// name with `equals`, and the first match is selected and scrolled into view.
				String currentTexture = texturePanel.getSelectedTexture();
				if (currentTexture != null)
				{
					for (int i = 0; i < listModel.size(); i++)
					{
						AssetFile af = (AssetFile)listModel.elementAt(i);
						if (af.getFileName().equals(currentTexture))
						{
							loadedList.setSelectedIndex(i);
							loadedList.ensureIndexIsVisible(i);
							break;
						}
					}
				}
			}
		}
		else if (event.getSource() == updateTimer) {
			// The fixer is polled in preference to the scanner; the two are never started
			// together, because starting either disables both buttons.
			if (fixerTask != null) {
				updateFixProgress();
			}
			else if (scannerTask != null) {
				updateScanProgress();
			}
		}
		
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent event) {
		
		// Intermediate events during a drag are ignored so the file is only loaded once the
		// selection settles.
		if (event.getValueIsAdjusting()) {
			return;
		}
		AssetFile currentFile = getCurrentFile();
		// No selection happens after clear, a filter rebuild, fix or a Delete; the current card is
		// left as it is.
		if (currentFile == null) {
			return;
		}
		
		String fileName = currentFile.getFileName();
		
		// The kind checks run in order and the first match decides the card; a file of none of the
		// three kinds falls through to the empty card.
		if (currentFile.isSvgFile())
		{
			// The SVG card takes a vector of documents; here it always holds exactly one, the
			// selected file.
			GVTObject obj = new GVTObject("file:///" + fileName);
			Vector<GVTObject> svgs = new Vector<GVTObject>();
			svgs.add(obj);
			svgPanel.setSVGs(svgs);
			svgPanel.repaint();
			setMainContentPanel(svgPanel,SVG_PANEL);
		}
		else if (currentFile.isTextureFile())
		{
			setMainContentPanel(textureScrollPane,TEXTURE_PANEL);
			// The texture card highlights the selected file in the grid; `buttonSelected` handles
			// the reverse direction, grid to list.
			texturePanel.setSelectedTexture(fileName);
		}
		else if (currentFile.is3DModelFile())
		{
			setMainContentPanel(model3DSplitPane,MODEL3D_PANEL);
			model3DPanel.setModel(fileName);
			// An empty name resets the picker's selection whenever a model is loaded.
			model3DTexturePanel.setSelectedTexture("");
		}
		else
		{
			setMainContentPanel(emptyContentPanel,EMPTY_PANEL);
		}
		
	}
	
	/**
	 * Abstracts the function of changing the main content panel, and coordinates calls to the various actions, if applicable.
	 * @param newContentPanel		the panel to show
	 * @param newContentPanelName	the string identifying the panel (for card layout purposes)
	 */
	protected void setMainContentPanel(JComponent newContentPanel, String newContentPanelName) {
		
		// do nothing if the panel is already visible
		if (newContentPanel == currentPanel) {
			// Even when the card does not change, the selected file may have, so the reload
			// buttons are still recomputed.
			updateReloadButtons();
			return;
		}
		
		// special processing for leaving/entering model3dpanel
		if (newContentPanel == model3DSplitPane) {
			// 3D rendering is enabled only while the 3D card is visible and switched off when
			// leaving it; moves between other cards leave it alone.
			model3DPanel.enableRendering(true);
		}
		else if (currentPanel == model3DSplitPane) {
			model3DPanel.enableRendering(false);
		}
		
		// display new panel based on name
		if (newContentPanel == emptyContentPanel) {
			mainCardLayout.show(mainHolderPanel, EMPTY_PANEL);
			actionCardLayout.show(actionHolderPanel,EMPTY_ACTION_PANEL);
		}
		else if (newContentPanel == svgPanel) {
			mainCardLayout.show(mainHolderPanel, SVG_PANEL);
			actionCardLayout.show(actionHolderPanel,SVG_ACTION_PANEL);
		}
		else if (newContentPanel == textureScrollPane) {
			mainCardLayout.show(mainHolderPanel, TEXTURE_PANEL);
			actionCardLayout.show(actionHolderPanel,TEXTURE_ACTION_PANEL);
		}
		else if (newContentPanel == model3DSplitPane) {
			mainCardLayout.show(mainHolderPanel,MODEL3D_PANEL);
			actionCardLayout.show(actionHolderPanel,MODEL3D_ACTION_PANEL);
			if (!model3DDividerLocationSet) {
				// A proportional divider location only takes effect once the split pane has a
				// size, which is why it is set when the card is first shown and not in the
				// constructor.
				model3DSplitPane.setDividerLocation(0.5);
				model3DDividerLocationSet = true;
			}
		}
		
		// cache the current panel
		currentPanel = newContentPanel;
		// The card swap changes what is visible inside `mainHolderPanel`, so the panel is laid out
		// again.
		mainHolderPanel.revalidate();
		
		// update reload buttons, if appropriate
		updateReloadButtons();
		
	}
	
	/**
	 * Called on each timer tick and once from `fix`. While running, it copies the task's processed
	 * count into the bar; for example, a maximum of 40 with 12 processed gives the label "(12/40)
	 * " followed by the task's current file.
	 */
	protected void updateFixProgress() {
		
		if (fixerTask == null) {
			return;
		}
		if (fixerTask.isDone()) {
			updateTimer.stop();
			// get all corrected files
			for (AssetFile af1 : fixerTask.getFixedFiles()) {
				for (AssetFile af2 : files) {
					if (af1.getFileName().equals(af2.getFileName())) {
						af2.setSvgStatus(af1.getSvgStatus());
					}
				}
			}
			// Clearing the task stops the timer branch from polling again. The list rebuild below
			// makes the rows render the updated statuses.
			fixerTask = null;
			setStatusMessage("Fixing complete");
			setCommandsEnabled(true);
			calculateListModelFiles();
		}
		else {
			progressBar.setValue(fixerTask.getNumProcessed());
			progressLabel.setText("(" + progressBar.getValue() + "/" + progressBar.getMaximum() + ") " + fixerTask.getCurrentFile());
		}
	}
	
	/**
	 * Same polling cycle as `updateFixProgress`, but for the scan task and its scanned files.
	 */
	protected void updateScanProgress() {
		
		if (scannerTask == null) {
			return;
		}
		if (scannerTask.isDone()) {
			updateTimer.stop();
			// get all scanned files
			for (AssetFile af1 : scannerTask.getScannedFiles()) {
				for (AssetFile af2 : files) {
					if (af1.getFileName().equals(af2.getFileName())) {
						af2.setSvgStatus(af1.getSvgStatus());
					}
				}
			}
			scannerTask = null;
			setStatusMessage("Scanning complete");
			setCommandsEnabled(true);
			calculateListModelFiles();
		}
		else {
			progressBar.setValue(scannerTask.getNumProcessed());
			progressLabel.setText("(" + progressBar.getValue() + "/" + progressBar.getMaximum() + ") " + scannerTask.getCurrentFile());
		}
	}
	
	protected void fix() {
		
		// The bar's maximum is the size of the whole `files` list, not just the SVG entries, since
		// the whole list is handed to the task.
		progressBar.setMaximum(files.size());
		progressBar.setValue(0);
		progressLabel.setText("");
		statusCardLayout.show(holderStatusPanel,STATUS_PROGRESS_PANEL);
		setCommandsEnabled(false);
		// The task receives the shared `files` vector and runs on its own thread; commands were
		// disabled just before, so the list cannot be changed from the toolbar while it works.
		fixerTask = new SVGFixer(files);
		new Thread(fixerTask).start();
		updateTimer.start();
		// The SVG view is emptied and the selection cleared before fixing starts. The immediate
		// progress call shows the zero state without waiting for the first tick.
		svgPanel.setSVGs(new Vector<GVTObject>());
		svgPanel.repaint();
		setMainContentPanel(emptyContentPanel,EMPTY_PANEL);
		loadedList.clearSelection();
		updateFixProgress();
		
	}
	
	/**
	 * Starts a scan like `fix`, but leaves the current view and selection in place.
	 */
	protected void scan() {
		
		progressBar.setMaximum(files.size());
		progressBar.setValue(0);
		progressLabel.setText("");
		statusCardLayout.show(holderStatusPanel,STATUS_PROGRESS_PANEL);
		setCommandsEnabled(false);
		scannerTask = new SVGFixScanner(files);
		new Thread(scannerTask).start();
		updateTimer.start();
		updateScanProgress();
		
	}
	
	/**
	 * Returns how many new files were added; files already loaded are not counted. For example, a
	 * directory holding a.svg, notes.txt and sub/c.png gives 2 with Recursive on and 1 with it
	 * off. A plain file passed in is kept only if `filterFiles` accepts its suffix.
	 */
	protected int loadDir(File dir) {
		
		if (dir == null) {
			return 0;
		}
		File[] filesInDir;
		int count = 0;
		
		// load all files in this dir (non-recursively)
		filesInDir = filterFiles(dir);
		for (int i = 0; filesInDir != null && i < filesInDir.length;i++) {
			// add it to our list of all files
			if (addAssetFile(new AssetFile(filesInDir[i].getAbsolutePath()))) {
				count++;
			}
		}
		
		// recurse into subdirs, if desired, and if we have a dir (examine) 
		if (recursiveCheckBox.isSelected() && dir.isDirectory()) {
			filesInDir = dir.listFiles();
			// `listFiles` can return null, for example for an unreadable directory; the null check
			// then skips recursion for it.
			for (int i = 0; filesInDir != null && i < filesInDir.length; i++) {
				// if it's a dir, recurse into it
				if (filesInDir[i].isDirectory()) {
					count += loadDir(filesInDir[i]);
				}
			}
		}
		return count;
	}
	
	/**
	 * Empties every store at once: the master list, the list view, the SVG, 3D and both texture
	 * views, and the monitor's file set, then shows the empty card. `System.gc` is only a request
	 * to the JVM.
	 */
	protected void clear() {
		
		files.clear();
		listModel.clear();
		svgPanel.setSVGs(new Vector<GVTObject>());
		svgPanel.repaint();
		model3DPanel.setModel(null);
		model3DTexturePanel.clear();
		texturePanel.clear();
		System.gc();
		
		fileMonitor.removeAllFiles();
		setMainContentPanel(emptyContentPanel,EMPTY_PANEL);
		
	}
	
	/**
	 * Writes each loaded file's absolute name on its own line, in `files` order, ignoring the list
	 * filters.
	 */
	protected void save() {
		
		// create a filter for asset viewer files (*.iav)
		ArrayList<String> choices = new ArrayList<String>();
		choices.add(".iav");
		GenericMultiFileFilter filter = new GenericMultiFileFilter(choices,"ICE Asset Viewer Files (*.iav)",true);
		
		// display a file chooser
		File selectedFile;
		IceFileChooser fc = new IceFileChooser();
		fc.setCurrentDirectory(startingDir);
		fc.setDialogTitle("Save file list");
		fc.addChoosableFileFilter(filter);
		fc.setAcceptAllFileFilterUsed(true);
		fc.setFileFilter(filter);
		
		if (fc.showSaveDialog(null) == IceFileChooser.APPROVE_OPTION) {
			selectedFile = fc.getSelectedFile();
			String assetFile = selectedFile.getAbsolutePath();
			// The suffix check ignores case, so "assets" becomes "assets.iav" while "A.IAV" is
			// kept as it is.
			if (!assetFile.toLowerCase().endsWith(".iav")) {
				assetFile += ".iav";
			}
			try {
				FileWriter writer = new FileWriter(assetFile);
				for (AssetFile af : files) {
					writer.write(af.getFileName() + "\n");
				}
				writer.close();
			}
			catch (IOException e) {
				IceOptionPane.showMessageDialog(rootWindow, "Error saving file list", "Error", IceOptionPane.ERROR_MESSAGE);
			}
		}		
	}
	
	/**
	 * Reads the chosen list one line at a time and treats each line as a file name, with no suffix
	 * filtering. Names already loaded are skipped by `addAssetFile`.
	 */
	protected void open() {
		
		// create a filter for asset viewer files (*.iav)
		ArrayList<String> choices = new ArrayList<String>();
		choices.add(".iav");
		GenericMultiFileFilter filter = new GenericMultiFileFilter(choices,"ICE Asset Viewer Files (*.iav)",true);
		
		// display a file chooser
		File selectedFile;
		IceFileChooser fc = new IceFileChooser();
		fc.setCurrentDirectory(startingDir);
		fc.setDialogTitle("Open file list");
		fc.addChoosableFileFilter(filter);
		fc.setAcceptAllFileFilterUsed(true);
		fc.setFileFilter(filter);
		
		if (fc.showOpenDialog(null) == IceFileChooser.APPROVE_OPTION) {
			selectedFile = fc.getSelectedFile();
			String iavFile = selectedFile.getAbsolutePath();
			try {
				String iavLine;
				BufferedReader reader = new BufferedReader(new FileReader(iavFile));
				int count = 0;
				for (iavLine = reader.readLine();iavLine != null; iavLine = reader.readLine()) {
					if (addAssetFile(new AssetFile(iavLine))) {}
					// The count is of lines read, so duplicates still add to the "Loaded" total
					// shown.
					count++;
				}
				reader.close();
				setStatusMessage("Loaded " + count + " file(s)");
			}
			catch (IOException e) {
				
			}
		}	
	}
	
	protected void help() {
		IceHelpFrame.setBasePath(Path.ASSET_VIEWER);
		IceHelpFrame.showManual();
	}
	
	/**
	 * Returns an empty array for null input. For a directory it returns the matching direct
	 * children (the array may be null, which `loadDir` checks). For a single file it returns that
	 * file alone if its lower-cased name ends with one of the listed suffixes, so "Logo.PNG" is
	 * kept and "notes.txt" is not.
	 */
	protected File[] filterFiles(File file) {
		
		if (file == null) {
			return new File[0];
		}
		if (file.isDirectory()) {
			ArrayList<String> extensions = new ArrayList<String>();
			extensions.add(".svg");
			extensions.add(".svgz");
			extensions.add(".png");
			extensions.add(".jpg");
			extensions.add(".jpeg");
			extensions.add(".ase");
			return file.listFiles(new GenericMultiFileFilter(extensions,"",false));
		}
		else {
			String f = file.getName().toLowerCase();
			if (f.endsWith(".svg") ||
				f.endsWith(".svgz") ||	
				f.endsWith(".png") ||
				f.endsWith(".jpg") ||
				f.endsWith(".jpeg") ||
				f.endsWith(".ase")) {

				File[] returns = new File[1];
				returns[0] = file;
				return returns;
			}
			else {
				return new File[0];
			}
		}
		
	}
	
	/**
	 * Allows multi-selection of files and directories. Each entry goes through `loadDir`, and the
	 * new files are summed into the status message.
	 */
	protected void chooseDir() {
		
		File selectedDirs[];
		int count = 0;
		IceFileChooser fc = new IceFileChooser();
		fc.setCurrentDirectory(startingDir);
		fc.setDialogTitle("Choose Directory");
		fc.setMultiSelectionEnabled(true);
		fc.setFileSelectionMode(IceFileChooser.FILES_AND_DIRECTORIES);
		
		if (fc.showOpenDialog(null) == IceFileChooser.APPROVE_OPTION) {
			selectedDirs = fc.getSelectedFiles();
			// load each of the selected dirs (including nested dirs, if requested) 
			for (int i = 0; i < selectedDirs.length; i++) {
				count += loadDir(selectedDirs[i]);
			}
			// update starting dir for later
			if (selectedDirs.length > 0) {
				startingDir = selectedDirs[0];
			}
			setStatusMessage("Loaded " + count + " file(s)");
			// The visible card is repainted so newly added files appear without another selection
			// change.
			currentPanel.revalidate();
			currentPanel.repaint();
		}
	}
	
	/**
	 * Showing a message always switches the strip back from the progress card.
	 */
	protected void setStatusMessage(String message) {
		statusMessageLabel.setText(message);
		statusCardLayout.show(holderStatusPanel,STATUS_MESSAGE_PANEL);
	}
	
	/**
	 * Disables or enables the toolbar commands and the File and Options entries while a task runs.
	 * Reload buttons are left out here and recomputed by `updateReloadButtons` instead. The filter
	 * toggles, the list, and the Tools and Help items are not covered.
	 */
	protected void setCommandsEnabled(boolean enabled) {
		
		// enable or disable all action buttons
		emptyButtonDir.setEnabled(enabled);
		emptyButtonClear.setEnabled(enabled);
		
		textureButtonDir.setEnabled(enabled);
		textureButtonClear.setEnabled(enabled);
		textureButtonView.setEnabled(enabled);
		
		model3DButtonDir.setEnabled(enabled);
		model3DButtonClear.setEnabled(enabled);
		model3DButtonViewText.setEnabled(enabled);
		model3DButtonGrid.setEnabled(enabled);
		
		SVGButtonDir.setEnabled(enabled);
		SVGButtonClear.setEnabled(enabled);
		SVGButtonFix.setEnabled(enabled);
		SVGButtonScan.setEnabled(enabled);
		SVGButtonViewText.setEnabled(enabled);
		
		// menu items
		openMenuItem.setEnabled(enabled);
		saveMenuItem.setEnabled(enabled);
		quitMenuItem.setEnabled(enabled);
		
		recursiveCheckBox.setEnabled(enabled);
		fullPathCheckBox.setEnabled(enabled);
		
		// update reload buttons
		updateReloadButtons();
		
	}
	
	protected void updateReloadButtons() {
		// All three Reload buttons are reset first, so at most the visible card's button ends up
		// enabled.
		SVGButtonReload.setEnabled(false);
		textureButtonReload.setEnabled(false);
		model3DButtonReload.setEnabled(false);
		
		// update the reload button for the svg panel
		AssetFile af = getCurrentFile();
		
		// A button is enabled only when the selected file is flagged as changed, is of the card's
		// kind, and that card is the one showing.
		if (af != null && af.isNewerVersionAvailable() && af.isSvgFile() && currentPanel == svgPanel) {
			SVGButtonReload.setEnabled(true);
		}
		
		// update the reload button for the texture panel
		if (af != null && af.isNewerVersionAvailable() && af.isTextureFile() && currentPanel == textureScrollPane) {
			textureButtonReload.setEnabled(true);
		}
		
		// update the reload button for the 3D panel
		if (af != null && af.isNewerVersionAvailable() && af.is3DModelFile() && currentPanel == model3DSplitPane) {
			model3DButtonReload.setEnabled(true);
		}
		// check to see if the current 3D model texture is out of date
		if (currentPanel == model3DSplitPane) {
			// In the 3D card, a flagged texture selected in the picker also enables Reload, even
			// when the model itself is unchanged.
			String texture = model3DTexturePanel.getSelectedTexture();
			if (texture != null) {
				for (AssetFile af2 : files) {
					if (af2.isNewerVersionAvailable() && af2.getFileName().equals(texture)) {
						model3DButtonReload.setEnabled(true);
					}
				}
			}
		}
		
	}
	
	/**
	 * Returns the entry at the first selected index of the filtered `listModel`, or null when
	 * nothing is selected.
	 */
	protected AssetFile getCurrentFile() {
		int indices[] = loadedList.getSelectedIndices();
		if (indices.length == 0) {
			return null;
		}
		AssetFile af = (AssetFile)listModel.getElementAt(indices[0]);
		return af;
	}
	
	/**
	 * Linear search of the master list by exact file name; returns the first match or null.
	 */
	protected AssetFile getAssetFile(String fileName) {
		
		for (AssetFile af : files) {
			if (af.getFileName().equals(fileName)) {
				return af;
			}
		}
		return null;
	}
	
	/**
	 * Returns false and changes nothing when the name is already loaded. Otherwise it adds the
	 * file to the master list, to the list view (subject to the filters), to the file monitor and,
	 * for textures, to both texture panels, then returns true.
	 */
	protected boolean addAssetFile(AssetFile af) {
		
		boolean fileFound = false;
		for (AssetFile currentAf : files) {
			if (af.getFileName().equals(currentAf.getFileName())) {
				fileFound = true;
				break;
			}
		}
		if (fileFound) {
			return false;
		}
		files.add(af);
		addFileToListModel(af);
		fileMonitor.addFile(af.getFileName());
		// add to texture panel if appropriate
		if (af.isTextureFile()) {
			texturePanel.addTexture(af.getFileName());
			model3DTexturePanel.addTexture(af.getFileName());
		}
		return true;
		
	}
	
	protected void calculateListModelFiles() {
		// Clearing the model drops the selection; the resulting selection event finds no current
		// file and returns early.
		listModel.clear();
		for (AssetFile af : files) {
			addFileToListModel(af);
		}
	}
	
	protected void addFileToListModel(AssetFile af) {
		// add according to type
		if (af.isSvgFile() && listFilterButtonSVG.isSelected()) {
			listModel.addElement(af);
		}
		else if (af.isTextureFile() && listFilterButtonTexture.isSelected()) {
			listModel.addElement(af);
		}
		else if (af.is3DModelFile() && listFilterButton3DModels.isSelected()) {
			listModel.addElement(af);
		}
	}
	
	/**
	 * Disposes the window, calls `setDone` on any running task, stops the timer, 3D rendering and
	 * the file monitor, then exits the JVM with status 0.
	 */
	protected void shutDown() {
		
		// get rid of the root window
		rootWindow.dispose();
		
		if (fixerTask != null) {
			fixerTask.setDone();
			fixerTask = null;
		}
		if (scannerTask != null) {
			scannerTask.setDone();
			scannerTask = null;
		}
		updateTimer.stop();
		model3DPanel.enableRendering(false);
		fileMonitor.endMonitoring();
		
		System.exit(0);
		
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	public void windowActivated(WindowEvent event) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	public void windowClosed(WindowEvent event) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent event) {
		
		// Closing the window runs the same full shutdown as File > Quit.
		shutDown();

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	public void windowDeactivated(WindowEvent event) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	public void windowDeiconified(WindowEvent event) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	public void windowIconified(WindowEvent event) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent event) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent event) {
		
		// delete key on list
		if (event.getSource() == loadedList && event.getKeyCode() == KeyEvent.VK_DELETE) {
			
			// get the key that is selected
			int indices[];
			// Delete removes the selected entry from the list view and from `files`, matching by
			// object identity. Both hold the same `AssetFile` instances, since
			// `addFileToListModel` adds the objects from `files`.
			indices = loadedList.getSelectedIndices();
			if (indices.length > 0)
			{
				// extract selected asset from list model
				AssetFile af = (AssetFile)listModel.getElementAt(indices[0]);
				
				// remove from files vector
				for (int i = 0; i < files.size(); i++)
				{
					if (files.elementAt(i) == af)
					{
						listModel.remove(indices[0]);
						files.remove(i);
						if (af.isTextureFile()) {
							// remove from texture panel
							texturePanel.removeTexture(af.getFileName());
							// Texture entries are also removed from both texture panels. The view
							// then switches to the empty card, because the removed file may be the
							// one on display.
							model3DTexturePanel.removeTexture(af.getFileName());
						}
						
						// reset main panels
						setMainContentPanel(emptyContentPanel,EMPTY_PANEL);
						break;
					}
				}
			}
		}
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent event) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent event) {
		
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.ui.TextureListPanelListener#buttonSelected(java.lang.String)
	 */
	public void buttonSelected(String identifier) {
		
		// if a texture other than the one selected is clicked, make that one selected instead
		if (currentPanel == textureScrollPane) {
			
			// deselect all
			loadedList.clearSelection();
			
			// find this particular texture, select it
			for (int i = 0; i < listModel.size(); i++)
			{
				AssetFile af = (AssetFile)listModel.elementAt(i);
				if (af.getFileName() == identifier)
				{
					// Selecting the row fires `valueChanged`, which keeps the texture card and
					// selects this texture in the grid.
					loadedList.setSelectedIndex(i);
					loadedList.ensureIndexIsVisible(i);
					updateReloadButtons();
					break;
				}
			}
		}
		else if (currentPanel == model3DSplitPane)
		{
			// assign the texture to the current model
			model3DPanel.setTexture(identifier);
			// In the 3D card, a click applies the texture to the model, and the reload buttons are
			// recomputed because the newly chosen texture may be flagged as changed.
			updateReloadButtons();
		}

	}

	/* (non-Javadoc)
	 * @see net.lanmerex.utilities.FileMonitorListener#fileChanged(java.lang.String)
	 */
	public void fileChanged(String file) {
		
		// check if the file is in the list, if so, then flag as newer version available
		for (AssetFile af : files) {
			// Only files already in the master list and matching the reported name exactly are
			// flagged. The first match is flagged and the reload buttons are refreshed for it.
			if (af.getFileName().equals(file)) {
				af.setNewerVersionAvailable(true);
				updateReloadButtons();
				break;
			}
		}

	}
	
	protected void showVertices()
	{
		boolean showError = true;
		if (model3DPanel != null && model3DPanel.getRoot() != null)
		{
			// Subtracts a fixed 84 from the count returned by `Utility3D.getPolygonCount` before
			// showing it. An error dialog appears instead when no model root is loaded.
			int num = Utility3D.getPolygonCount(model3DPanel.getRoot());
			String name = "Number of vertices: " + (num - 84);
			IceOptionPane.showMessageDialog(rootWindow, name, "Vertices", IceOptionPane.INFORMATION_MESSAGE);
			showError = false;
		}
		
		if (showError)
		{
			IceOptionPane.showMessageDialog(rootWindow, "Error showing polygon count", "Error", IceOptionPane.ERROR_MESSAGE);			
		}
	}

}
