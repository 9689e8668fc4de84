package net.lanmerex.icelib.ui.dataEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import net.lanmerex.icelib.dataimport.ColouredTreeCellRenderer;
import net.lanmerex.icelib.dataimport.SIFWorker;
import net.lanmerex.icelib.dataimport.v2.FileReaderImport;
import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.ui.dataEditor.DnD.DnDTree;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraph;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.Path;

/**
 * The Class MainWindow.
 *
 */
public class MainWindow extends JFrame implements ActionListener {

	/** The split pane. */
	JSplitPane splitPane;

	/** The pnl common top. */
	JPanel pnlCommonTop;

	/** The pnl top left. */
	JPanel pnlTopLeft;

	/** The pnl top right. */
	JPanel pnlTopRight;

	/** The pnl bottom. */
	JPanel pnlBottom;

	/** The pnl progress. */
	JPanel pnlProgress;

	/** The tab pane. */
	JTabbedPane tabPane;

	/** The progress bar. */
	JProgressBar progressBar;

	/** The scroll pane toc. */
	JScrollPane scrollPaneTOC;

	/** The mnu main menu. */
	JMenuBar mnuMainMenu;

	/** The mnu file. */
	JMenu mnuFile;

	/** The mnu edit. */
	JMenu mnuEdit;

	/** The mnu view. */
	JMenu mnuView;

	/** The mnu options. */
	JMenu mnuOptions;

	/** The mnu help. */
	JMenu mnuHelp;

	/** The mi open. */
	JMenuItem miOpen;

	/** The mi exit. */
	JMenuItem miExit;

	/** The mi cut. */
	JMenuItem miCut;

	/** The mi copy. */
	JMenuItem miCopy;

	/** The mi paste. */
	JMenuItem miPaste;

	/** The mi patch. */
	JMenuItem miPatch;

	/** The mi view log. */
	JMenuItem miViewLog;

	/** The mi configure manufacturer. */
	JMenuItem miConfigureManufacturer;

	/** The mi about. */
	JMenuItem miAbout;

	/** The graph. */
	DataEditorGraph graph = new DataEditorGraph(null);

	/** The command panel. */
	protected JPanel commandPanel;

	/** The show options. */
	protected JCheckBox showOptions;

	/** The show light weight types. */
	protected JCheckBox showLightWeightTypes;

	/** The refresh button. */
	protected JButton refreshButton;

	/** The sif worker. */
	protected SIFWorker sifWorker;

	/** The TOC tree. */
	protected DnDTree TOCTree;

	/** The importer. */
	private static MainWindow importer = null;

	/**
	 * Gets the single instance of MainWindow.
	 *
	 * @return single instance of MainWindow
	 */
	public static MainWindow getInstance() {
		// Creates the frame on the first call and returns that same frame on every later call. The
		// constructor is private, so this is the only way to get a MainWindow.
		if (importer == null) {
			importer = new MainWindow();
		}
		return importer;
	}

	/** The action open. */
	public AbstractAction actionOpen = new AbstractAction("Open") {

		public void actionPerformed(ActionEvent evt) {

			IceFileChooser ice = new IceFileChooser();
			ice.setMultiSelectionEnabled(true);
			File[] f = null;
			if (ice.showOpenDialog(getMe()) == JFileChooser.APPROVE_OPTION) {
				f = ice.getSelectedFiles();
				// Each import runs on a fresh worker. The manufacturer and product line details
				// are copied from the previous worker first, so values entered through Configure
				// Product carry into the new import.
				SIFWorker old = sifWorker;
				sifWorker = new SIFWorker();

				sifWorker.setManufacturer(old.getManufacturer());
				sifWorker.setManufacturerCode(old.getManufacturerCode());
				sifWorker.setProductLine(old.getProductLine());
				sifWorker.setProductLineCode(old.getProductLineCode());

				// A single selected file is a configuration file naming the SIF files
				final File[] fFiles;
				// If the single file is a configuration file, openConfigFile runs after the copy
				// above. Its manufacturer code and product line code therefore replace the copied
				// ones.
				if (f.length == 1) {
					fFiles = openConfigFile(f);
				} else{
					fFiles = f;
				}
				// With two selected files nothing is imported, because importFiles needs at least
				// three.
				importFiles(fFiles);
			}

		}

		// Reads the configuration file, moves its settings onto the new worker, and returns the
		// three SIF files in the order Sif1, Sif2, Sif3.
		private File[] openConfigFile(File[] fList) {

			FileReaderImport fri = new FileReaderImport(fList[0]);

			fri.readAll();

			sifWorker.setManufacturerCode(fri.getMc());
			sifWorker.setProductLineCode(fri.getPl());
			sifWorker.setFinishList(fri.getFinishKeyword());
			sifWorker.setFinishMappingList(fri.getFinishMapping());
			sifWorker.setTextExt(fri.getTextFileExt());
			sifWorker.setImgExt(fri.getImgFileExt());
			sifWorker.setTextPath(fri.getTextPath());
			sifWorker.setImgPath(fri.getImgPath());
			// The suppression lists are set only when the file turns suppression on. Otherwise the
			// new worker keeps its own values for them. The inclusion lists are always set.
			if (fri.isSupOn()) {
				sifWorker.setOG_SUPPRESSION(fri.getOgSup());
				sifWorker.setON_SUPPRESSION(fri.getOnSup());
			}
			sifWorker.setON_INCLUSION(fri.getOnInc());
			sifWorker.setG_INCLUSION(fri.getOnIncG());
			sifWorker.setEnableProxieQueries(fri.isEnableAttributeProxies());
			sifWorker.setFinishClassName(fri.getFinishClassName());
			sifWorker.setEditTypeClassName(fri.isEditTypeClass());

			// The array always has length 3, so importFiles' length check always passes for a
			// configuration file.
			File[] f = new File[3];
			f[0] = fri.getSif1();
			f[1] = fri.getSif2();
			f[2] = fri.getSif3();
			return f;
		}
	};

	/** The action exit. */
	public AbstractAction actionExit = new AbstractAction("Exit") {

		public void actionPerformed(ActionEvent arg0) {

			// The application exits only on YES. Any other answer leaves the window open.
			if (IceOptionPane.showConfirmDialog(getMe(), "Are you sure you want to exit?") == JOptionPane.YES_OPTION) {
				System.exit(0);
			}
		}
	};

	/** The action cut. */
	public AbstractAction actionCut = new AbstractAction("Cut") {

		public void actionPerformed(ActionEvent arg0) {

		}
	};

	/** The action copy. */
	public AbstractAction actionCopy = new AbstractAction("Copy") {

		public void actionPerformed(ActionEvent arg0) {

		}
	};

	/** The action paste. */
	public AbstractAction actionPaste = new AbstractAction("Paste") {

		public void actionPerformed(ActionEvent arg0) {

		}
	};

	/** The action patch. */
	public AbstractAction actionPatch = new AbstractAction("Patch") {

		public void actionPerformed(ActionEvent arg0) {

			patchSifTree();
		}
	};

	/** The action view log. */
	public AbstractAction actionViewLog = new AbstractAction("View Log") {

		public void actionPerformed(ActionEvent arg0) {

		}
	};

	/** The action configure manufacturer. */
	public AbstractAction actionConfigureManufacturer = new AbstractAction("Configure Product") {

		public void actionPerformed(ActionEvent arg0) {

			// The dialog is modal, so setVisible(true) below blocks until OK or Cancel hides it.
			// Only after that is isOkSelected read.
			ManufacturerConfigurationDialog dialog = new ManufacturerConfigurationDialog(MainWindow.this,
					"Enter Product line details");

			dialog.setSize(250, 200);
			// A null argument centres the dialog on the screen.
			dialog.setLocationRelativeTo(null);

			dialog.setManufacturer(sifWorker.getManufacturer());
			dialog.setManufacturerCode(sifWorker.getManufacturerCode());
			dialog.setProductLine(sifWorker.getProductLine());
			dialog.setProductLineCode(sifWorker.getProductLineCode());

			dialog.setVisible(true);

			// Cancel, or closing the dialog window, leaves the worker's settings unchanged.
			if (dialog.isOkSelected() == false) {
				return;
			}

			sifWorker.setManufacturer(dialog.getManufacturer());
			sifWorker.setManufacturerCode(dialog.getManufacturerCode());
			sifWorker.setProductLine(dialog.getProductLine());
			sifWorker.setProductLineCode(dialog.getProductLineCode());
		}
	};

	/** The action about. */
	public AbstractAction actionAbout = new AbstractAction("About") {

		public void actionPerformed(ActionEvent arg0) {

		}
	};

	/**
	 * Creates the window and initializes the user interface.
	 */
	private MainWindow() {

		initGUI();
	}

	/**
	 * Initializes the user interface.
	 */
	private void initGUI() {
		// The look and feel is set before any menu or panel is created, so those components use
		// it.
		setDefaultLookAndFeel();
		setBounds(0, 0, 1024, 768);
		setTitle("ICEMaker");
		setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));

		mnuMainMenu = new JMenuBar();

		mnuFile = new JMenu("File");
		mnuEdit = new JMenu("Edit");
		mnuView = new JMenu("View");
		mnuOptions = new JMenu("Options");
		mnuHelp = new JMenu("Help");

		miOpen = new JMenuItem(actionOpen);
		miExit = new JMenuItem(actionExit);
		miCut = new JMenuItem(actionCut);
		miCopy = new JMenuItem(actionCopy);
		miPaste = new JMenuItem(actionPaste);
		miPatch = new JMenuItem(actionPatch);
		miViewLog = new JMenuItem(actionViewLog);
		miConfigureManufacturer = new JMenuItem(actionConfigureManufacturer);
		miAbout = new JMenuItem(actionAbout);

		mnuMainMenu.add(mnuFile);
		mnuMainMenu.add(mnuEdit);
		mnuMainMenu.add(mnuView);
		mnuMainMenu.add(mnuOptions);
		mnuMainMenu.add(mnuHelp);

		mnuFile.add(miOpen);
		mnuFile.addSeparator();
		mnuFile.add(miExit);

		mnuEdit.add(miCut);
		mnuEdit.add(miCopy);
		mnuEdit.add(miPaste);
		mnuEdit.add(miPatch);

		mnuView.add(miViewLog);

		mnuOptions.add(miConfigureManufacturer);

		mnuHelp.add(miAbout);

		setJMenuBar(mnuMainMenu);

		pnlCommonTop = new JPanel();
		pnlTopLeft = new JPanel();
		pnlTopLeft.setBackground(Color.decode("#C3D4E8"));
		pnlTopRight = new JPanel();
		pnlTopRight.setBackground(Color.decode("#C3D4E8"));

		pnlBottom = new JPanel();

		// The graph controls must exist before the bottom panel is built, because
		// createBottomPanel adds commandPanel.
		createGraphControls();
		createBottomPanel();

		double[] colWeight = new double[5];
		colWeight[0] = 0.0;
		colWeight[1] = 0.5;
		colWeight[2] = 0.0;
		colWeight[3] = 0.5;
		colWeight[4] = 0.0;

		double[] rowWeight = new double[1];
		rowWeight[0] = 1.0;

		int[] colHeight = new int[5];
		colHeight[0] = 0;
		colHeight[1] = 200;
		colHeight[2] = 5;
		colHeight[3] = 200;
		colHeight[4] = 0;

		int[] rowHeight = new int[1];
		rowHeight[0] = 350;

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		GridBagLayout gbLayout = new GridBagLayout();
		gbLayout.columnWeights = colWeight;
		gbLayout.columnWidths = colHeight;
		gbLayout.rowWeights = rowWeight;
		gbLayout.rowHeights = rowHeight;
		pnlCommonTop.setLayout(gbLayout);
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		pnlCommonTop.add(pnlTopLeft, gridBagConstraints);
		gridBagConstraints.gridx = 3;

		splitPane = new JSplitPane();
		pnlBottom.setLayout(new GridBagLayout());
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// The divider sits 200 pixels from the top of the split pane.
		splitPane.setDividerLocation(200);
		splitPane.setTopComponent(pnlCommonTop);
		splitPane.setBottomComponent(pnlBottom);

		tabPane = new JTabbedPane();
		scrollPaneTOC = new JScrollPane();

		// The bar runs from 0 to 100 and shows "..." until importFiles passes it to the worker.
		progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		progressBar.setString("...");
		pnlProgress = new JPanel();
		pnlProgress.add(progressBar);

		tabPane.addTab("Table Of Contents", scrollPaneTOC);

		pnlTopRight = new JPanel();
		pnlTopRight.setLayout(new BorderLayout());
		pnlTopRight.add(tabPane, BorderLayout.CENTER);
		pnlTopRight.add(progressBar, BorderLayout.SOUTH);

		// This replaces the grid bag layout set above. The top area ends up as two equal columns:
		// pnlTopLeft on the left, the tabs and progress bar on the right.
		pnlCommonTop.setLayout(new GridLayout(1, 2));
		pnlCommonTop.add(pnlTopLeft);
		pnlCommonTop.add(pnlTopRight);

		add(splitPane);

		// The worker is created last. The Open and Configure Product actions read sifWorker and
		// need it to be non-null.
		sifWorker = new SIFWorker();
	}

	/**
	 * Sets the look and feel.
	 */
	private void setDefaultLookAndFeel() {
		try {

			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// A failure is only logged, and the previous look and feel stays in place.
			System.out.println("Automatically Generated Exception Log(MainWindow.java,236)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}

		// This applies to frames and dialogs created after this call.
		JFrame.setDefaultLookAndFeelDecorated(true);
		IceDialog.setDefaultLookAndFeelDecorated(true);
	}

	/**
	 * Gets the frame object.
	 *
	 * @return the frame object
	 */
	public JFrame getMe() {
		return this;
	}

	/**
	 * Done import.
	 *
	 * @param sif
	 *            the sif
	 */
	public void doneImport(SIFWorker sif) {
		// Replaces the table of contents view with a new tree built from the worker's result, then
		// returns the progress bar to 0.
		TOCTree = new DnDTree(sif.getTableOfContents().getRoot());
		TOCTree.setCellRenderer(new ColouredTreeCellRenderer());
		scrollPaneTOC.setViewportView(TOCTree);
		progressBar.setValue(0);
	}

	/**
	 * Imports the given SIF files; does nothing if fewer than three are given.
	 * 
	 * @param files
	 *            the files
	 */
	public void importFiles(File[] files) {
		// Fewer than three files are ignored silently. A null array throws here.
		if (files.length < 3) {
			return;
		}

		sifWorker.setFiles(files);
		sifWorker.setProgressBar(progressBar);
		sifWorker.setParent(this);
		// start is called on whatever worker sifWorker holds at that moment. The Open action
		// always installs a new one before calling this method.
		sifWorker.start();
	}

	/**
	 * Gets the sif worker.
	 *
	 * @return the sif worker
	 */
	public SIFWorker getSifWorker() {
		return sifWorker;
	}

	/**
	 * Gets the TOC tree.
	 *
	 * @return the TOC tree
	 */
	public DnDTree getTOCTree() {
		return TOCTree;
	}

	/**
	 * Patches the SIF option of the data editor's current view.
	 */
	public void patchSifTree() {
		DataEditorMainFrame.getInstance().patchSifOption(DataEditorMainFrame.getInstance().getCurrentView());
	}

	/**
	 * Main.
	 *
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {
		// Only the close behaviour is set here. The frame becomes visible when showView calls
		// setVisible.
		getInstance().setDefaultCloseOperation(EXIT_ON_CLOSE);
	}

	/**
	 * Creates the bottom panel.
	 *
	 * @return the j panel
	 */
	private JPanel createBottomPanel() {
		// Clearing the panel first lets showView call this method repeatedly without adding the
		// controls and graph twice.
		pnlBottom.removeAll();
		pnlBottom.setBackground(Color.decode("#C3D4E8"));

		GridBagLayout gbl = new GridBagLayout();
		pnlBottom.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();

		int[] colWidth = new int[1];
		colWidth[0] = 100;
		int[] rowHeight = new int[2];
		rowHeight[0] = 30;
		rowHeight[1] = 100;

		double[] colWeight = new double[1];
		colWeight[0] = 1;
		double[] rowWeight = new double[2];
		rowWeight[0] = 0;
		rowWeight[1] = 1;
		
		gbl.columnWeights= colWeight;
		gbl.rowWeights=rowWeight;
		gbl.rowHeights =rowHeight;
		gbl.columnWidths=colWidth;

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		pnlBottom.add(commandPanel, gbc);

		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 1;
		graph.setOptionsVisible(true);
		graph.setLightWeightTypesVisible(true);
		pnlBottom.add(graph, gbc);

		return pnlBottom;
	}

	/**
	 * Creates the graph controls.
	 *
	 * @return the j panel
	 */
	private JPanel createGraphControls() {
		commandPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		showOptions = new JCheckBox("Options");
		showOptions.setSelected(true);
		showOptions.addActionListener(this);
		commandPanel.add(showOptions);

		showLightWeightTypes = new JCheckBox("LWTs");
		showLightWeightTypes.setSelected(true);
		showLightWeightTypes.addActionListener(this);
		commandPanel.add(showLightWeightTypes);

		refreshButton = new JButton("Refresh");
		refreshButton.addActionListener(this);
		commandPanel.add(refreshButton);

		return commandPanel;
	}

	/**
	 * Gets the graph.
	 *
	 * @return the graph
	 */
	public DataEditorGraph getGraph() {
		return graph;
	}

	/**
	 * Shows the graph view of a data part.
	 *
	 * @param p
	 *            the dataPart
	 * @param group
	 *            the group supplying the colour overrides
	 */
	public void showView(DataEditorViewable p, CoreDataGroup group) {

		// The overrides and visibility flags are set before buildGraph, so the new graph is built
		// with them. Both flags are reset to visible on every call.
		graph.setColourOverrides(group);

		graph.setOptionsVisible(true);
		graph.setLightWeightTypesVisible(true);
		graph.buildGraph(p);
		graph.resetView();

		createBottomPanel();

		repaint();

		// Brings the frame forward and restores it if it was minimised.
		toFront();
		setState(JFrame.NORMAL);
		setVisible(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Each toggle rebuilds the graph shown now, so that graph must already have been built by
		// showView.
		if (e.getSource() == showOptions) {
			graph.setOptionsVisible(showOptions.isSelected());
			graph.rebuildGraph();

		} else if (e.getSource() == showLightWeightTypes) {
			graph.setLightWeightTypesVisible(showLightWeightTypes.isSelected());
			graph.rebuildGraph();

		} else if (e.getSource() == refreshButton) {
			graph.rebuildGraph();
		}
	}

}
