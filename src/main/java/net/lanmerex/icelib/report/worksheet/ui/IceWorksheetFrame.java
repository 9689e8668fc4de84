/*
 * Shows one or more quote worksheets in a window, with a toolbar on top, the worksheet panels in
 * the middle and a progress bar at the bottom. ICEWorksheetTabController owns the panels, and
 * every menu, toolbar and popup action works on whichever panel it reports as current. The menus
 * combine fixed actions with items that each plugin menu adapter supplies. getInstance keeps one
 * frame per quote in a static map, and the static iwf holds the most recently constructed frame
 * until an exit, close or destroy clears it. Inside the constructor, the tab controller and the
 * first worksheets must exist before the menus are built, because building them reads both.
 */
package net.lanmerex.icelib.report.worksheet.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icecomponents.ICEProgressBar;
import net.lanmerex.icelib.filehandling.FileFilters.SIFFileFilter;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.SwapCatalogPartAction;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.report.worksheet.listeners.IceWorksheetListener;
import net.lanmerex.icelib.report.worksheet.main.IceWorksheet;
import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralQuoteWorksheet;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceSheetMenuAdapter;

public class IceWorksheetFrame extends JFrame implements WindowListener,
		IceWorksheetListener, CommandInterator {

	private Solution solution;

	private ICEWorksheetTabController worksheetTabController = null;

	/**
	 * Totals flags handed together to fixTotals. buildViewMenu sets all four to true, and location
	 * has no menu item, so it stays true.
	 */
	private boolean list = false;
	private boolean sell = false;
	private boolean purchase = false;
	private boolean location = false;
	private boolean allowPartSwitching = false;
	JCheckBoxMenuItem validationItem;
	private JMenuItem miSaveToSIF = new JMenuItem("Save to SIF");
	/**
	 * Extra caller buttons appended after the built-in toolbar buttons; this may be null, which
	 * adds none.
	 */
	private Collection<JButton> toolButtons;

	/**
	 * Worksheets given at construction. buildViewMenu reads element 0 for default check states,
	 * and getInstance re-attaches listeners to all of them.
	 */
	private IceWorksheet[] firstworksheets;

	@Override
	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
	}

	private static IceWorksheetFrame iwf;
	/**
	 * Keyed by the quote of the first worksheet. This class adds entries and never removes them,
	 * so a frame that was exited is returned again for the same quote.
	 */
	private static HashMap<GeneralQuote, IceWorksheetFrame> instanceHashMap = new HashMap<GeneralQuote, IceWorksheetFrame>();

	public IceWorksheetFrame(Solution solution,
			boolean allowPartSwitching, Collection<JButton> toolButtons,
			IceWorksheet... worksheets) {
		// Runs first so that the solution, and the swap action built from it, exist before
		// anything else uses them.
		this.setSolution(solution);
		this.firstworksheets = worksheets;
		this.allowPartSwitching = allowPartSwitching;
		// Must come before initialize, because buildFileMenu asks this controller for the current
		// worksheet's quote.
		worksheetTabController = new ICEWorksheetTabController(this, worksheets);
		this.toolButtons = toolButtons;
		this.addWindowListener(this);
		initialize(worksheetTabController);
		String title = "ICEsheet";
		// The plugin text is appended only when it is non-empty. For example, "Extra" gives the
		// title "ICEsheet - Extra".
		String pluginTitle = IceBoxApp.getAdditionalTitleInfoFromPlugins();
		if (pluginTitle != null && pluginTitle.length() > 0)
			title += " - " + pluginTitle;
		this.setTitle(title);
		this.setIconImage(IceBoxConstants.ICEBOX_IMAGE);
		this.setSize(1000, 700);
		this.setMinimumSize(new Dimension(400, 400));
		iwf = this;
	}

	private void setSolution(Solution solution) {
		this.solution = solution;
		swapPartAction = new SwapCatalogPartAction("Use equivalent part...", solution, this);
	}

	public IceWorksheetFrame(
			Solution solution, boolean allowPartSwitching, IceWorksheet... worksheets) {
		// Delegates with no extra toolbar buttons.
		this(solution,false, null, worksheets);
	}

	public IceWorksheetFrame(Solution solution,
			IceWorksheet... worksheets) {
		this(solution, false, worksheets);
	}

	/**
	 * Returns the frame already open for the quote of the first worksheet,
	 * re-attaching its listeners, or creates and registers a new one.
	 */
	public static IceWorksheetFrame getInstance(Solution solution,boolean showAddCornerPartial,
			Collection<JButton> toolButtons, IceWorksheet... worksheets) {
		// worksheets must hold at least one element; an empty array throws here before any frame
		// exists.
		GeneralQuote quote = worksheets[0].getQuote();
		if (instanceHashMap.containsKey(quote)) {
			IceWorksheetFrame instance = instanceHashMap.get(quote);
			// Re-registers the frame's original worksheets as quote, selection and worksheet
			// listeners. Each one must be a GeneralQuoteWorksheet, or the cast fails.
			for (IceWorksheet iws : instance.firstworksheets) {
				iws.getQuote().addGeneralQuoteListener(
						(GeneralQuoteWorksheet) iws);
				solution.addSelectionListener((GeneralQuoteWorksheet) iws);
				iws.addWorksheetListener(instance);
			}
			// Swaps in a controller for the new worksheets without rebuilding the menus, toolbar
			// or tabs created by the first constructor call.
			instance.worksheetTabController = new ICEWorksheetTabController(
					instance, worksheets);
			return instance;
		}
		// showAddCornerPartial becomes the frame's allowPartSwitching flag, which decides whether
		// the popup offers the swap action.
		IceWorksheetFrame instance = new IceWorksheetFrame(solution,showAddCornerPartial,
				toolButtons, worksheets);
		instanceHashMap.put(worksheets[0].getQuote(), instance);
		return instance;
	}

	public static IceWorksheetFrame getInstance(Solution solution, 
			boolean showAddCornerPartial,IceWorksheet... worksheets) {
		return getInstance(solution,false, null, worksheets);
	}

	public static IceWorksheetFrame getInstance(Solution solution, IceWorksheet... worksheets) {
		return getInstance(solution,false, worksheets);
	}

	/**
	 * Returns the last frame constructed. After an exit, close or worksheet destroy it is null,
	 * and a frame reused through the map does not update it.
	 */
	public static IceWorksheetFrame getInstance() {
		return iwf;
	}

	/**
	 * All three rows share one constraints object, and only gridy changes between adds.
	 * GridBagLayout copies the constraints on each add, so later changes do not move earlier
	 * components.
	 */
	private void initialize(ICEWorksheetTabController worksheetvc) {
		GridBagConstraints c = setupLayout();
		this.setJMenuBar(buildMenuBar());
		c.gridy = 0;
		this.getContentPane().add(buildToolBar(), c);
		c.gridy = 1;
		buildTabs(worksheetvc);
		// buildTabs leaves tabs null when there is a single panel, and that panel is then placed
		// directly in the middle row.
		if (tabs != null) {
			this.getContentPane().add(tabs, c);
		} else {
			this.getContentPane().add((Component) getCurrentMainPanel(), c);
		}
		c.gridy = 2;
		this.getContentPane().add(buildStatusBar(), c);
	}

	private GridBagConstraints setupLayout() {
		GridBagLayout layout = new GridBagLayout();
		this.getContentPane().setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();
		// Only the middle row has weight, so extra height goes to the worksheet area. When the
		// frame is resized to 700 tall, the toolbar and progress bar keep their heights and row 1
		// absorbs the rest.
		int[] cwidths = new int[] { 400 };
		int[] cheights = new int[] { 15, 600, 15 };
		double[] weights = new double[] { 1.0 };
		double[] weights2 = new double[] { 0, 1.0, 0 };
		layout.columnWeights = weights;
		layout.rowWeights = weights2;
		layout.rowHeights = cheights;
		layout.columnWidths = cwidths;
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		return c;
	}

	private JMenuBar buildMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(buildFileMenu());
		menuBar.add(buildEditMenu());
		menuBar.add(buildViewMenu());
		return menuBar;
	}

	/**
	 * The SIF item always gets its listener and is added, then removed again when the current
	 * quote asks for SIF exports to be hidden.
	 */
	private JMenu buildFileMenu() {
		JMenu fileMenu = new JMenu("File");
		fileMenu.add(exportToCSV);
		miSaveToSIF.addActionListener(saveToSIFAction);
		fileMenu.add(miSaveToSIF);
		if (getCurrentWorksheet().getQuote().isRemoveSIFExports())
			fileMenu.remove(miSaveToSIF);
		fileMenu.addSeparator();
		// Plugin items go between the separator and Exit, so Exit stays last.
		loadFileMenuFromPlugins(fileMenu);
		fileMenu.add(exitAction);
		return fileMenu;
	}

	private JMenu editMenu = new JMenu("Edit");
	private JMenu viewMenu = new JMenu("View");

	/**
	 * editMenu is a field created before the constructor runs, so each call to this method appends
	 * to the same menu.
	 */
	private JMenu buildEditMenu() {
		editMenu.add(propertiesAction);
		editMenu.addSeparator();
		editMenu.add(setRowHeightAction);
		editMenu.add(discountAction);
		editMenu.addSeparator();
		loadEditMenuFromPlugins(editMenu);
		editMenu.add(deleteAction);
		return editMenu;
	}

	private JMenu buildViewMenu() {
		// showList1 and showList2 share one action, so either one toggles the list flag. Their
		// check marks are not kept in step with each other.
		JCheckBoxMenuItem showList1 = new JCheckBoxMenuItem(showList);
		JCheckBoxMenuItem showList2 = new JCheckBoxMenuItem(showList);
		JCheckBoxMenuItem showPurchase1 = new JCheckBoxMenuItem(showPurchase);
		JCheckBoxMenuItem showSell1 = new JCheckBoxMenuItem(showSell);
		validationItem = new JCheckBoxMenuItem(showValidationError);

		showList1.setSelected(firstworksheets[0].showListTotalByDefault());
		showPurchase1.setSelected(firstworksheets[0]
				.showPurchaseTotalByDefault());
		showSell1.setSelected(firstworksheets[0].showSellTotalByDefault());
		validationItem.setSelected(GeneralQuote.showValidationErrorMessage);

		// These flags are set to true whatever the check states above show. The first toggle of
		// any item then sends all four flags to fixTotals.
		list = true;
		sell = true;
		purchase = true;
		location = true;

		viewMenu.add(showList1);
		viewMenu.add(showList2);
		viewMenu.add(showSell1);
		viewMenu.add(showPurchase1);
		viewMenu.add(validationItem);
		viewMenu.addSeparator();
		loadViewMenuFromPlugins(viewMenu);
		return viewMenu;
	}

	private void loadFileMenuFromPlugins(JMenu fileMenu) {
		for (IceSheetMenuAdapter adapter : PluginManager.getMenusCustomizer()
				.getIceSheetMenuAdapters()) {
			populateItemsFromPlugins(fileMenu, adapter.buildFileMenu(), -1);
		}
	}

	private void loadViewMenuFromPlugins(JMenu viewMenu) {
		for (IceSheetMenuAdapter adapter : PluginManager.getMenusCustomizer()
				.getIceSheetMenuAdapters()) {
			populateItemsFromPlugins(viewMenu, adapter.buildViewMenu(), -1);
		}
	}

	private void loadEditMenuFromPlugins(JMenu editMenu) {
		for (IceSheetMenuAdapter adapter : PluginManager.getMenusCustomizer()
				.getIceSheetMenuAdapters()) {
			populateItemsFromPlugins(editMenu, adapter.buildEditMenu(), -1);
		}
	}

	/**
	 * An index of -1 appends; any other value inserts each item at that same position, so items A
	 * then B at index 2 end up as B, A. Every caller in this class passes -1. A null or empty list
	 * adds nothing, including no separator.
	 */
	private void populateItemsFromPlugins(JMenu menu, List<JMenuItem> menuItems, int index) {
		boolean hasItems = false;
		if (menuItems != null) {
			for (JMenuItem jmi : menuItems) {
				hasItems = true;
				if (index == -1)
					menu.add(jmi);
				else
					menu.add(jmi, index);
			}
		}
		if (hasItems) {
			menu.addSeparator();
		}
	}

	/**
	 * Builds a fresh popup on each call. Swap appears only when the frame was created with
	 * allowPartSwitching set to true.
	 */
	public JPopupMenu buildRightClickMenu() {
		JPopupMenu rightClickMenu = new JPopupMenu();
		rightClickMenu.add(propertiesAction);
		rightClickMenu.add(discountAction);
		if (allowPartSwitching)
			rightClickMenu.add(swapPartAction);
		rightClickMenu.addSeparator();
		loadPopupMenuFromPlugins(rightClickMenu);
		rightClickMenu.add(deleteAction);

		return rightClickMenu;
	}

	private void loadPopupMenuFromPlugins(JPopupMenu popupMenu) {
		for (IceSheetMenuAdapter adapter : PluginManager.getMenusCustomizer()
				.getIceSheetMenuAdapters()) {
			populatePopupMenuItemsFromPlugins(popupMenu, adapter
					.buildPopupMenu(), -1);
		}
	}

	private void populatePopupMenuItemsFromPlugins(JPopupMenu popupMenu,
			List<JMenuItem> menuItems, int index) {
		boolean hasItems = false;
		if (menuItems != null) {
			for (JMenuItem jmi : menuItems) {
				hasItems = true;
				if (index == -1)
					popupMenu.add(jmi);
				else
					popupMenu.add(jmi, index);
			}
		}
		if (hasItems)
			popupMenu.addSeparator();
	}

	/**
	 * The properties and erase buttons reuse the menu actions, so both paths run the same code.
	 * Caller buttons follow in the collection's iteration order.
	 */
	private JToolBar buildToolBar() {
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		JButton propButton = new JButton(IconConstants.PROPERTIES_ICON);
		propButton.addActionListener(propertiesAction);
		toolbar.add(propButton);
		JButton eraseButton = new JButton(IconConstants.ERASE_ICON);
		eraseButton.addActionListener(deleteAction);
		toolbar.add(eraseButton);
		if (toolButtons != null) {
			for (JButton button : toolButtons) {
				toolbar.add(button);
			}
		}
		return toolbar;
	}

	private ICEProgressBar progressBar = new ICEProgressBar();

	/**
	 * Returns the single shared bar. windowClosing removes this same object from
	 * IceProgressManager's status listeners.
	 */
	private ICEProgressBar buildStatusBar() {
		return progressBar;
	}

	/**
	 * Hides rather than disposes. Swing sends windowClosed only on dispose, so iwf is cleared here
	 * directly.
	 */
	private AbstractAction exitAction = new IceEventAction("Exit") {
		@Override
		public void iceEventActionPerformed(ActionEvent ae) {
			IceWorksheetFrame.this.setVisible(false);
			getCurrentMainPanel().destroy();
			IceWorksheetFrame.this.worksheetTabController.destroy();
			iwf = null;
		}
	};

	private AbstractAction propertiesAction = new IceEventAction("Properties") {
		@Override
		public void iceEventActionPerformed(ActionEvent ae) {
			// Opens the attribute explorer for this solution, with this frame as the second
			// argument, in property-editor modes followed by the finish-editor mode.
			AttributeExplorerMainFrame.showInstance(solution,
					IceWorksheetFrame.this,
					AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR,
					AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR,
					AttributeExplorerMode.AE_MODES.FINISH_EDITOR);
		}
	};

	private AbstractAction discountAction = new IceEventAction("Discounts") {
		@Override
		public void iceEventActionPerformed(ActionEvent ae) {
			AttributeExplorerMainFrame.showInstance(
					solution,
					IceWorksheetFrame.this,
					AttributeExplorerMode.AE_MODES.DISCOUNT_EDITOR,
					AttributeExplorerMode.AE_MODES.DISCOUNT_EDITOR);
		}
	};

	private AbstractAction deleteAction = new IceEventAction("Delete") {
		@Override
		public void iceEventActionPerformed(ActionEvent ae) {
			CommandModule.getInstance(solution).executeDeleteCommand(
					solution);
		}
	};

	private AbstractAction exportToCSV = new IceEventAction("Export to CSV") {
		@Override
		public void iceEventActionPerformed(ActionEvent ae) {
			// The save dialog's result is not checked; only a null selected file stops the export.
			IceFileChooser fc = new IceFileChooser();
			fc.showSaveDialog(IceWorksheetFrame.this);
			File file = fc.getSelectedFile();
			if (file == null)
				return;
			getCurrentWorksheet().exportToCSV(file);
		}
	};

	private AbstractAction setRowHeightAction = new IceEventAction(
			"Set row height") {
		@Override
		public void iceEventActionPerformed(ActionEvent ae) {
			// The current row height is offered as the default input. Cancel returns null and
			// changes nothing.
			int height = getCurrentMainPanel().getRowHeight();
			String input = (String) IceOptionPane.showInputDialog(
					IceWorksheetFrame.this, "Row Height: ", "Set Row Height",
					JOptionPane.QUESTION_MESSAGE, null, null, height);
			if (input != null) {
				try {
					height = Integer.parseInt(input);
					// Zero or negative values are ignored. For example, "24" sets the height, "0"
					// does nothing, and "abc" is caught below and only logged.
					if (height > 0)
						getCurrentMainPanel().setRowHeight(height);
				} catch (NumberFormatException nfe) {
					System.out.println("Automatically Generated Exception Log(IceWorksheetFrame.java,336)["
							+ nfe.getClass() + "]: " + nfe.getMessage());
				}
			}
		}
	};
	private AbstractAction saveToSIFAction = new IceEventAction("Save To SIF") {
		@Override
		public void iceEventActionPerformed(ActionEvent ae) {
			saveSIFFile();
		}
	};
	private AbstractAction showList = new IceEventAction("Show List Totals") {
		@Override
		public void iceEventActionPerformed(ActionEvent ae) {
			// The source must be a JCheckBoxMenuItem, since its check state becomes the new flag.
			// Only the current panel is updated; panels in other tabs keep their totals.
			JCheckBoxMenuItem source = (JCheckBoxMenuItem) ae.getSource();
			list = source.isSelected();
			getCurrentMainPanel().fixTotals(list, sell, purchase, location);
		}
	};
	private AbstractAction showPurchase = new IceEventAction(
			"Show Purchase Totals") {
		@Override
		public void iceEventActionPerformed(ActionEvent ae) {
			JCheckBoxMenuItem source = (JCheckBoxMenuItem) ae.getSource();
			purchase = source.isSelected();
			getCurrentMainPanel().fixTotals(list, sell, purchase, location);
		}
	};
	private AbstractAction showSell = new IceEventAction("Show Sell Totals") {
		@Override
		public void iceEventActionPerformed(ActionEvent ae) {
			JCheckBoxMenuItem source = (JCheckBoxMenuItem) ae.getSource();
			sell = source.isSelected();
			getCurrentMainPanel().fixTotals(list, sell, purchase, location);
		}
	};

	private AbstractAction showValidationError = new IceEventAction(
			"Show Valildation Error Dialog") {
		@Override
		public void iceEventActionPerformed(ActionEvent ae) {
			JCheckBoxMenuItem source = (JCheckBoxMenuItem) ae.getSource();
			// This flag is static, so it is shared by every frame; windowActivated re-reads it for
			// that reason.
			GeneralQuote.showValidationErrorMessage = source.isSelected();
		}
	};

	/**
	 * Another frame may have changed the shared validation flag, so the check item is synced
	 * whenever this window gains focus. The null guard covers activation before the view menu is
	 * built.
	 */
	public void windowActivated(WindowEvent e) {
		if (validationItem!=null)
		validationItem.setSelected(GeneralQuote.showValidationErrorMessage);
	}

	public void windowClosed(WindowEvent e) {
		iwf = null;
	}

	/**
	 * Destroys the current panel and then the controller, and unregisters the progress bar.
	 * windowClosed clears iwf again if the frame is later disposed.
	 */
	public void windowClosing(WindowEvent e) {
		getCurrentMainPanel().destroy();
		worksheetTabController.destroy();
		IceProgressManager.removeStatusListener(progressBar);

		iwf = null;
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void dataChanged(IceWorksheet worksheet) {
	}

	public void viewChanged(IceWorksheet worksheet) {
	}

	/**
	 * Stops listening to the destroyed worksheet and hides the frame, but leaves it in the quote
	 * map.
	 */
	public void worksheetDestroyed(GeneralQuoteWorksheet worksheet) {
		worksheet.removeWorksheetListener(this);
		this.setVisible(false);

		iwf = null;
	}

	public Solution getSolution() {
		return solution;
	}

	// Built by setSolution, with the solution, before the popups that add it.
	private AbstractAction swapPartAction;

	public void postCommand(Command command, boolean isReplayAction)
			throws Exception {
	}

	public void preCommand(Command command) throws Exception {
	}


	/**
	 * Appends ".sif" when the chosen path lacks it, so "quote" becomes "quote.sif". The check is
	 * case-sensitive, so "quote.SIF" becomes "quote.SIF.sif". A cancelled chooser returns null and
	 * nothing is exported.
	 */
	private void saveSIFFile() {
		File sel = IceFileUtilities.saveFile(new SIFFileFilter(),
				(Component) getCurrentMainPanel());
		if (sel != null) {
			if (!sel.getAbsolutePath().endsWith(".sif"))
				sel = new File(sel.getAbsolutePath() + ".sif");
		}
		if (sel != null) {
			getCurrentWorksheet().exportToSIF(sel);
		}
	}

	public AbstractAction getSwapItemAction() {
		return this.swapPartAction;
	}

	private JTabbedPane tabs = null;
	
	private IceWorksheet getCurrentWorksheet() {
		return getCurrentMainPanel().getWorksheet();
	}

	/**
	 * Always asks the current controller, so after getInstance replaces it, actions follow the new
	 * controller's panels.
	 */
	private IceWorksheetPanelInterface getCurrentMainPanel() {
		return worksheetTabController.getCurrentWSPanel();
	}
	
	private void buildTabs(
			ICEWorksheetTabController worksheetvc) {
		// With one panel, tabs is set to null so that initialize adds that panel directly. With
		// more than one, the controller is registered as a change listener, so switching tabs
		// changes which panel the actions use.
		if (worksheetvc.hasMoreThanOneMainPanels()) {
			if (tabs == null) {
				tabs = new JTabbedPane();
			}
			tabs.setTabPlacement(JTabbedPane.TOP);
			tabs.addChangeListener(worksheetvc);
			for (IceWorksheetPanelInterface wi : worksheetvc
					.getMainWorksheetPanels()) {
				// Each tab is titled from its worksheet mode and holds the panel itself, which
				// must be a Component.
				tabs.addTab(wi.getWorksheet().getWorksheetMode().getTitle(),
						null, (Component) wi);
			}
		} else {
			tabs = null;
		}

	}

}
