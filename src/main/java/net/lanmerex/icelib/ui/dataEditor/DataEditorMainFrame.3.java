package net.lanmerex.icelib.ui.dataEditor;

import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import net.lanmerex.icebox.ice2dViewer.IncompleteBorder;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphListener;
import net.lanmerex.icelib.ui.dataEditor.macro.AddLightWeightTypeType;
import net.lanmerex.icelib.ui.dataEditor.optionview.OptionViewable;
import net.lanmerex.icelib.ui.dataEditor.optionview.TransformAdjustmentMode;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteViewListener;
import net.lanmerex.menus.actions.IceEventAction;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.icebox.utilities.Path;

/**
 * Main frame of the data editor. It holds the toolbar, the menus, back/forward navigation over
 * views and the solution being edited.
 */
@SuppressWarnings("serial")
public class DataEditorMainFrame extends JFrame implements WindowListener, DataEditorGraphListener, QuoteViewListener, WindowConfigurable {
	private JMenuItem									exitMenuItem;
	private JCheckBoxMenuItem							algorithmMarking;
	private JMenuItem									selectAll;
	private JToolBar									toolBar;
	private JButton										btnBack;
	private JButton										btnForward;
	private JButton										btnTreeView;
	private JButton										btnRefresh;
	private JCheckBoxMenuItem							shouldHideAttr;
	private JButton										deleteButton;
	/**
	 * Single frame reference shared statically; the Exit item sets it back to null.
	 */
	private static DataEditorMainFrame	dataEditor;

	private String	backButtonPath					= Path.ICE_2D_ICONS + "Back_30x30.png";
	private String	forwardButtonPath				= Path.ICE_2D_ICONS + "Forward_30x30.png";
	private String	historyButtonPath				= Path.ICE_2D_ICONS + "History_30x30.png";
	private String	logButtonPath						= Path.ICE_2D_ICONS + "Log_30x30.png";
	private String	searchButtonPath				= Path.ICE_2D_ICONS + "Search_Flat_30x30.png";
	private String	graphObjectPath					= Path.ICE_2D_ICONS + "graph_30x30.png";
	private String	treeButtonPath					= Path.ICE_CAD_CAD_ICONS + "Tree_30x30.png";
	private String	refreshObjectPath				= Path.ICE_2D_ICONS + "Refresh_30x30.png";
	private String	deleteObjectPath				= Path.ICE_2D_ICONS + "Delete01_30x30.png";
	private String	dbButtonPath						= Path.ICE_2D_ICONS + "database_30x30.png";
	private String	catButtonPath						= Path.ICE_2D_ICONS + "Catalog_30X30.png";
	
	private Solution	solution;
	/**
	 * Shown as the current database name; it stays "Unknown" until a toolbar is built.
	 */
	public static String				CURRENT_DATABASE 							= "Unknown";
	
	JCheckBoxMenuItem SVG_Transform_chkBox 	= new JCheckBoxMenuItem("SVG Transform");;
	JCheckBoxMenuItem SVG_Elev_Transform_chkBox 	= new JCheckBoxMenuItem("SVG Elevation Transform");;
	JCheckBoxMenuItem CAD_Transform_chkBox 	= new JCheckBoxMenuItem("CAD Transform");;
	JCheckBoxMenuItem ASE_Transform_chkBox 	= new JCheckBoxMenuItem("ASE Trasnform");;
	
	private JButton btnBackList;
	private JButton btnDBList;

	public AbstractAction backButtonAction = new AbstractAction("Back") {
		public void actionPerformed(ActionEvent e) {
			// The guard is repeated here because the button's enabled state is only set at build
			// time.
			if (isBackActionAvailable()) {
				back();
			}
		}
	};
	
	public AbstractAction backlistButtonAction = new AbstractAction("History") {
		public void actionPerformed(ActionEvent e) {
			// History opens only if there is somewhere to go back or forward to.
			if (isBackActionAvailable() || isForwardActionAvailable()) {
				backList();
			}
		}
	};
	
	public AbstractAction dbNameAction = new AbstractAction("Database Name") {
		public void actionPerformed(ActionEvent e) {
			databaseList();
		}
	};
	
	public AbstractAction forwardButtonAction = new AbstractAction("Forward") {
		public void actionPerformed(ActionEvent e) {
			if (isForwardActionAvailable()) {
				forward();
			}
		}
	};

	public AbstractAction refreshButtonAction = new AbstractAction("Refresh") {
		public void actionPerformed(ActionEvent e) {
			refreshView();
		}
	};

	private JMenu mapping;
	private JMenu Attributes;
	private JMenu optmod;
	private JMenu impor;
	private JMenu deepClone;
	private JMenu gqueries;
	private JMenu devMenu;
	private JMenu transformsMenu;
	private JMenu lwmod;

	public AbstractAction resolve = new IceEventAction("Resolve") {
		public void iceEventActionPerformed(ActionEvent e) {
			// F5 and the Developer menu both reach this action. With no solution loaded it does
			// nothing.
			if (DataEditorMainFrame.this.solution != null) {
				CommandModule.getInstance(DataEditorMainFrame.this.solution)
						.executeResolveSolution(DataEditorMainFrame.this.solution);
			}
		}
	};

	/**
	 * Static, so the SQL log console action is shared by all frames. It is also bound to Ctrl+L
	 * and the log toolbar button.
	 */
	public static AbstractAction showLogConsole = new AbstractAction("SQL Log") {
		public void actionPerformed(ActionEvent e) {
			QueryLogger.getInstance().showMasterConsole();
		}
	};

	public AbstractAction showQuote = new AbstractAction("Quote") {
		public void actionPerformed(ActionEvent e) {
			quoteView.setVisible(true);
		}
	};

	public AbstractAction showCatalog = new AbstractAction("Database") {
		public void actionPerformed(ActionEvent e) {
			showDatabaseView();
		}
	};

	public AbstractAction deleteAction = new AbstractAction("Delete") {
		public void actionPerformed(ActionEvent e) {
			getCurrentView().deleteFromEditor();
		}
	};

	/**
	 * Builds the toolbar with keyboard shortcuts and the navigation, refresh, log, search, graph,
	 * tree, delete, database and optional catalog buttons, in that order.
	 */
	private void initializeToolBar() {

		toolBar = new JToolBar();
		// WHEN_IN_FOCUSED_WINDOW makes Ctrl+F, Ctrl+L, Escape and F5 work wherever focus sits in
		// this window, not only when the toolbar has focus.
		toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "search");
		toolBar.getActionMap().put("search", searchViewAction);
		toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK), "log");
		toolBar.getActionMap().put("log", showLogConsole);
		// The escape character binds the Escape key to clearing the selection.
		toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke('\u001b'), "clearSelection");
		toolBar.getActionMap().put("clearSelection", clearSelection);
		toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F5"), "Resolve");
		toolBar.getActionMap().put("Resolve", resolve);
		toolBar.setBorder(new IncompleteBorder(true, false, true, false));
		toolBar.setFloatable(false);

		btnBack = new JButton();
		btnBackList = new JButton();
		btnDBList = new JButton();
		
		Image backImage = Toolkit.getDefaultToolkit().createImage(backButtonPath);
		Image forwardImage = Toolkit.getDefaultToolkit().createImage(forwardButtonPath);
		Image hisImage = Toolkit.getDefaultToolkit().createImage(historyButtonPath);
		Image undoImage = Toolkit.getDefaultToolkit().createImage(logButtonPath);
		Image searchImage = Toolkit.getDefaultToolkit().createImage(searchButtonPath);
		Image graphImage = Toolkit.getDefaultToolkit().createImage(graphObjectPath);
		Image treeImage = Toolkit.getDefaultToolkit().createImage(treeButtonPath);
		Image refreshImage = Toolkit.getDefaultToolkit().createImage(refreshObjectPath);
		Image deleteImage = Toolkit.getDefaultToolkit().createImage(deleteObjectPath);
		Image dbImage = Toolkit.getDefaultToolkit().createImage(dbButtonPath);
		Image catImage = Toolkit.getDefaultToolkit().createImage(catButtonPath);

		// First add the Back Button.
		btnBack = new JButton();
		// Enabled states are worked out once, when the toolbar is built. The actions check
		// availability again when clicked, so a button left enabled does nothing if there is no
		// history in that direction.
		if (isBackActionAvailable()) {
			btnBack.setEnabled(true);
		} else {
			btnBack.setEnabled(false);
		}
		btnBack.setToolTipText("Back");
		btnBack.addActionListener(backButtonAction);
		
		btnBackList.setToolTipText("History");
		btnBackList.addActionListener(backlistButtonAction);
		btnBackList.setIcon(new ImageIcon(hisImage, "History"));
		// History is enabled when either direction has entries, matching the guard in
		// backlistButtonAction.
		if (isBackActionAvailable() || isForwardActionAvailable()) {
			btnBackList.setEnabled(true);
		} else {
			btnBackList.setEnabled(false);
		}
		
		// If no image is available the button falls back to a text label.
		if (backImage != null) {
			btnBack.setIcon(new ImageIcon(backImage, "Back"));
		}
		else {
			btnBack.setText("Back");
		}
		toolBar.add(btnBack);
		toolBar.add(btnBackList);

		// Next add the Forward Button.
		btnForward = new JButton();
		if (isForwardActionAvailable()) {
			btnForward.setEnabled(true);
		} else {
			btnForward.setEnabled(false);
		}
		btnForward.setToolTipText("Forward");
		btnForward.addActionListener(forwardButtonAction);
		if (forwardImage != null) {
			btnForward.setIcon(new ImageIcon(forwardImage, "Forward"));
		}
		else {
			btnForward.setText("Forward");
		}
		toolBar.add(btnForward);
		
		// Next add the Refresh Button.
		btnRefresh = new JButton();
		btnRefresh.setToolTipText("Refresh");
		btnRefresh.addActionListener(refreshButtonAction);
		if (forwardImage != null) {
			btnRefresh.setIcon(new ImageIcon(refreshImage, "Refresh"));
		}
		else {
			btnRefresh.setText("Refresh");
		}
		toolBar.add(btnRefresh);	

		// Next add the Log button.
		JButton logButton = new JButton();
		logButton.setToolTipText("Open Log File");
		logButton.setIcon(new ImageIcon(undoImage, "Log"));
		logButton.addActionListener(showLogConsole);
		toolBar.add(logButton);
		
		// Next add the Search button.
		JButton searchButton = new JButton();
		searchButton.setToolTipText("Search");
		searchButton.setIcon(new ImageIcon(searchImage, "Search"));
		searchButton.addActionListener(searchViewAction);
		toolBar.add(searchButton);
		
		JButton graphButton = new JButton();
		graphButton.setToolTipText("Graph");
		graphButton.setIcon(new ImageIcon(graphImage, "Graph"));
		graphButton.addActionListener(showGraph);
		toolBar.add(graphButton);
		
		// Next add the Tree button.
		btnTreeView = new JButton();
		btnTreeView.setToolTipText("Open in tree view");
		btnTreeView.addActionListener(showTree);
		if (treeImage != null) {
			btnTreeView.setIcon(new ImageIcon(treeImage, "Tree"));
		}
		else {
			btnTreeView.setText("Tree");
		}
		toolBar.add(btnTreeView);
		
		//Next add the delete button 
		deleteButton = new JButton();
		deleteButton.setToolTipText("Delete");
		deleteButton.addActionListener(deleteAction);
		deleteButton.setIcon(new ImageIcon(deleteImage, "Delete"));
		deleteAction.setEnabled(false);
		toolBar.add(deleteButton);

		//next add database name button
		btnDBList.setToolTipText("Current Database");
		btnDBList.addActionListener(dbNameAction);
		btnDBList.setIcon(new ImageIcon(dbImage, "Database"));
		// Only the first entry of the databases index is used as the current database. A null
		// entry is shown as "Unknown".
		String currenDb = (String) Solution.getDatabasesIndex().get(0);
		if (currenDb == null) {
			currenDb = "Unknown";
		}
		// The static name is overwritten each time a toolbar is built, so every reader sees the
		// database of the latest frame.
		CURRENT_DATABASE = currenDb;
		
		toolBar.add(btnDBList);

		// The catalog button is added only if catalog names are loaded when the toolbar is built.
		// Loading them later does not add it.
		if (EnvironmentUtilities.hasAnyCatalogsNamesLoaded())
		{
			// The button is built from the action, so it takes the action's name as its text.
			// Clearing the text leaves an icon-only button like the others.
			JButton catButton = new JButton(loadCatalogButtonAction);
			catButton.setText("");
			catButton.setToolTipText("Load Catalog Part");
			catButton.setIcon(new ImageIcon(catImage, "Load Catalog"));
			toolBar.add(catButton);
		}		
	}


	/**
	 * With no current view this is a no-op. Only OptionViewable views also get their transform
	 * actions updated after the refresh.
	 */
	public void refreshView() {
		DataEditorViewable view = getCurrentView();
		if (view != null) {
			view.refreshFromEditor();
			if (view instanceof OptionViewable) {
				((OptionViewable) view).updateTransformActions();
			}
		}
	}

	/**
	 * Builds the File, View, Options, Macros, Tools, Validation and Help menus. The Developer menu
	 * is assembled from its submenus and added last, after Help.
	 */
	private JMenuBar initializeMenu() {
		JMenuBar mb = new JMenuBar();

		JMenu fileMenu = new JMenu("File");
		mb.add(fileMenu);
		exitMenuItem = new JMenuItem("Exit");
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// The static reference is cleared after dispose, so the disposed frame is no
				// longer held through dataEditor.
				getInstance().dispose();
				dataEditor = null;
			}
		});
		JMenu newTypeMenu = new JMenu("New");
		JMenuItem newLWTypeItem = new JMenuItem("Type");
		newLWTypeItem.addActionListener(newTypeAction);
		JMenuItem newOptionItem = new JMenuItem("Option");
		newOptionItem.addActionListener(newOptionAction);
		JMenuItem newLWItem = new JMenuItem("LW Type");
		newLWItem.addActionListener(newLWTypeAction);
		JMenuItem newAttributeItem = new JMenuItem("Attribute");
		newAttributeItem.addActionListener(newAttributeProxy);
		JMenuItem newClassItem = new JMenuItem("Class");
		newClassItem.addActionListener(newClassAction);
		newTypeMenu.add(newLWItem);
		newTypeMenu.add(newLWTypeItem);
		newTypeMenu.add(newOptionItem);
		newTypeMenu.add(newAttributeItem);
		newTypeMenu.add(newClassItem);

		selectAll = new JMenuItem("Set All Plan Instances Selected");
		// The enabled state comes from the solution present when the menu is built. It is not
		// rechecked here.
		if (getSolution() == null) {
			selectAll.setEnabled(false);
		}
		selectAll.addActionListener(clearSelection);

		JMenuItem copyOptionsItem = new JMenuItem("Copy Options");
		copyOptionsItem.addActionListener(copyOptions);
		
		JMenuItem dynamicImporter = new JMenuItem("Dynamic Importer");
		dynamicImporter.addActionListener(dynamicImport);
		
		fileMenu.add(newTypeMenu);
		fileMenu.add(selectAll);
		fileMenu.add(copyOptionsItem);
		fileMenu.add(dynamicImporter);
		fileMenu.add(exitMenuItem);
		
		JMenu viewMenu = new JMenu("View");
		mb.add(viewMenu);
		viewMenu.add(showTree);
		viewMenu.add(showGraph);		
		viewMenu.add(searchViewAction);
		viewMenu.add(showLogConsole);
		viewMenu.add(showQuote);
		viewMenu.add(showCatalog);
		
		JMenu optionsMenu = new JMenu("Options");
		mb.add(optionsMenu);
		algorithmMarking = new JCheckBoxMenuItem("Mark algorithm stops");
		algorithmMarking.addActionListener(algorithmMarkingButtonAction);
		optionsMenu.add(algorithmMarking);
		optionsMenu.add(clearAlgorithmMarkingAction);
		optionsMenu.add(invertAlgorithmMarkingAction);

		shouldHideAttr = new JCheckBoxMenuItem("Hide Attributes");
		// Starts unchecked and has no listener here; only its selected state carries the setting.
		shouldHideAttr.setSelected(false);
		
		optionsMenu.add(new JSeparator());
		optionsMenu.add(shouldHideAttr);

		JMenu macrosMenu = new JMenu("Macros");
		mb.add(macrosMenu);
		macrosMenu.add(macroCreate);
		macrosMenu.add(macroExecute);
		macrosMenu.add(macroSelectOptions);
		
		JMenu toolsMenu = new JMenu("Tools");
		mb.add(toolsMenu);
		toolsMenu.add(COMUtility);
		toolsMenu.add(transformHelper);
		
		JMenu validationMenu = new JMenu("Validation");
		mb.add(validationMenu);
		validationMenu.add(findMissingAssets);
		validationMenu.add(findExtraAssets);
		validationMenu.add(findOrphanedOptions);
		validationMenu.add(findMissingSortOptions);
		validationMenu.add(findMissingExchangeOptions);		
		validationMenu.add(findMissingPropertyEditorCategories);
		validationMenu.add(findUsedResourcesFromDatabase);
		
		JMenu helpMenu = new JMenu("Help");
		mb.add(helpMenu);

		devMenu = new JMenu("Developer");
		devMenu.add(resolve);
		devMenu.add(clearBuffer);
		devMenu.add(bufferDebug);
		devMenu.add(refreshFromDB);
		devMenu.add(loadSampleSolution);
		devMenu.add(createNewQueryLogger);
		devMenu.add(createDummyData);
		devMenu.add(garbageCollect);
		devMenu.add(showDatabaseDefinedIn);
		
		
		devMenu.add(new JSeparator());
		
		transformsMenu = new JMenu("Transforms");
		// SVG plan is the only box selected when the menu is built; the other three start cleared
		// below.
		SVG_Transform_chkBox.setSelected(true);
		// The four transform check boxes behave as one exclusive group. Each listener re-selects
		// its own box, so clicking an already checked box leaves it checked, and it clears the
		// other three. Only then does it set the transform type and refresh, so the redraw uses
		// the new mode.
		SVG_Transform_chkBox.addActionListener(new ActionListener() {
		
			public void actionPerformed(ActionEvent e) {
				SVG_Transform_chkBox.setSelected(true);
				SVG_Elev_Transform_chkBox.setSelected(false);
				ASE_Transform_chkBox.setSelected(false);
				CAD_Transform_chkBox.setSelected(false);
				setCURRENT_TRANSFORM_TYPE(TransformAdjustmentMode.TRANSFORM_TYPE.SVG_PLAN_TRANSFORM);
				refreshView();
			}
		});
		transformsMenu.add(SVG_Transform_chkBox);
		SVG_Elev_Transform_chkBox.setSelected(false);
		SVG_Elev_Transform_chkBox.addActionListener(new ActionListener() {
		
			public void actionPerformed(ActionEvent e) {
				SVG_Transform_chkBox.setSelected(false);
				SVG_Elev_Transform_chkBox.setSelected(true);
				ASE_Transform_chkBox.setSelected(false);
				CAD_Transform_chkBox.setSelected(false);
				setCURRENT_TRANSFORM_TYPE(TransformAdjustmentMode.TRANSFORM_TYPE.SVG_ELEVATION_TRANSFORM);
				refreshView();
			}
		});
		transformsMenu.add(SVG_Elev_Transform_chkBox);
		ASE_Transform_chkBox.setSelected(false);
		ASE_Transform_chkBox.addActionListener(new ActionListener() {
		
			public void actionPerformed(ActionEvent e) {
				SVG_Transform_chkBox.setSelected(false);
				SVG_Elev_Transform_chkBox.setSelected(false);
				ASE_Transform_chkBox.setSelected(true);
				CAD_Transform_chkBox.setSelected(false);
				setCURRENT_TRANSFORM_TYPE(TransformAdjustmentMode.TRANSFORM_TYPE.ASE_TRANSFORM);
				refreshView();
			}
		});
		transformsMenu.add(ASE_Transform_chkBox);
		CAD_Transform_chkBox.setSelected(false);
		CAD_Transform_chkBox.addActionListener(new ActionListener() {
		
			public void actionPerformed(ActionEvent e) {
				SVG_Transform_chkBox.setSelected(false);
				SVG_Elev_Transform_chkBox.setSelected(false);
				ASE_Transform_chkBox.setSelected(false);
				CAD_Transform_chkBox.setSelected(true);
				setCURRENT_TRANSFORM_TYPE(TransformAdjustmentMode.TRANSFORM_TYPE.CAD_TRANSFORM);
				refreshView();
			}
		});
		transformsMenu.add(CAD_Transform_chkBox);
		
		devMenu.add(transformsMenu);
		
		devMenu.add(new JSeparator());
		impor = new JMenu("SIF Import");
		impor.add(openSIFImporter);
		// As with the toolbar button, the catalog importer entry depends on catalogs being loaded
		// when the menu is built.
		if (EnvironmentUtilities.hasAnyCatalogsNamesLoaded())
		{
			impor.add(openCatalogImporter);
		}
		impor.add(SIFImportName);

		impor.add(importSIFOptions);
		impor.add(dummySIFImport);

		deepClone = new JMenu("Deep Clone");
		deepClone.add(deepCloneCurrentView);
		deepClone.add(deepCloneCurrentViewWithTriggerIndicators);
		deepClone.add(deepCloneCurrentViewWithTriggerSpaces);
		deepClone.add(deepCloneCurrentViewWithTriggerSpacesAndTriggerIndicators);
		impor.add(deepClone);
		devMenu.add(impor);

		

		optmod = new JMenu("Options");
		optmod.add(optionEditor);
		optmod.add(modifyOptions);
		optmod.add(optionReparent);

		lwmod = new JMenu("LW Types");
		lwmod.add(new JMenuItem(AddLightWeightTypeType));
		lwmod.add(new JMenuItem(migrateLwTypesDown));
	

		Attributes = new JMenu("Attributes");
		Attributes.add(attrAdd);
		Attributes.add(optionIdCopy);
		Attributes.add(attrRemove);
		Attributes.add(attrValueCopy);
		Attributes.add(attrValueChanger);
		Attributes.add(attributeCombine);
		Attributes.add(triggerAttrCopy);
		optmod.add(collapseOptions);
		
		devMenu.add(optmod);
		devMenu.add(Attributes);

		
		gqueries = new JMenu("Queries");
		gqueries.add(generateQueries);
		gqueries.add(generateRemovalQueries);
		devMenu.add(gqueries);

		mapping = new JMenu("Mapping");
		mapping.add(sifAttrMapping);
		mapping.add(saveAttrMapping);
		mapping.add(loadAttrMapping);
		mapping.add(addKeyAlike);
		devMenu.add(mapping);

		devMenu.add(lwmod);
		devMenu.add(new JSeparator());
		devMenu.add(indAdd);
		devMenu.add(new JSeparator());
		devMenu.add(showIndicatorOptionReport);
		devMenu.add(mapPossibleOptionsAction);
		mb.add(devMenu);

		JMenuItem aboutItem = new JMenuItem();
		aboutItem.setText("About");
		helpMenu.add(aboutItem);

		return mb;
	}

	/**
	 * Order matters: transforms are recalculated first, then the solution is marked dirty for
	 * redraw. Model events go out last, so listeners see the new transforms. Nothing happens when
	 * no solution is set.
	 */
	public void reDrawAction() {
		if (solution != null) {
			getSolution().recalculateAllAssetsTransforms(null);
			getSolution().setDirtyForSolutionRedraw();
			getSolution().fireModelEvents();
		}
	}
}
