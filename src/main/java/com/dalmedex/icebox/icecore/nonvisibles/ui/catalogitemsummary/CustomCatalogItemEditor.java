/*
 * Shows a single window that lists the solution's custom catalog items in a table, grouped into
 * category rows, with one column for each promoted summary attribute. Buttons and keys act on the
 * selected rows. They open attribute editors, or they schedule commands on the ICE event queue
 * that delete, duplicate or transfer items. Solution data-model events return through
 * dataModelChanged, which either refreshes cell values in place or rebuilds the whole model. The
 * flags needsRebuild, itemToFocusAfterRebuild, addingNewItem and deletingItem are set before a
 * change is made and are read when its event arrives, so they pick the branch that runs. Changes
 * to the table model are posted to the Swing thread with invokeLater.
 */
package com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.kingmaker.ui.KingMakerCustomizationEditor;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;
import com.dalmedex.icebox.icecore.nonvisibles.commands.AddNewCustomCatalogItemCommand;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.CatalogItemAttributeCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.CatalogItemCategoryCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.PaintableTableCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.table.CatalogItemsTable;
import com.dalmedex.icebox.icecore.nonvisibles.ui.table.CatalogItemsTableModel;
import com.dalmedex.icebox.icecore.nonvisibles.ui.table.CatalogItemsTableRowSorter;
import com.dalmedex.icebox.icecore.nonvisibles.utils.CatalogItemUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.ReportDataModelListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleWork;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;

@Deprecated
public class CustomCatalogItemEditor implements CommandInterator, ReportDataModelListener, SelectionListener {

	/**
	 * Only instance, created lazily by addNewItemAndShow or showEditor and cleared by
	 * destroyEditor; the static hooks do nothing while it is null.
	 */
	private static CustomCatalogItemEditor editor = null;

	/**
	 * Set just before a command is scheduled whose model event must rebuild the table rather than
	 * refresh it; dataModelChanged clears it after a rebuild.
	 */
	private boolean needsRebuild = false;
	/**
	 * Passed to buildTable by dataModelChanged; a non-null value also turns on selecting that
	 * item's row after the rebuild.
	 */
	private CustomizableCatalogItem itemToFocusAfterRebuild = null;

	private AppView appView;
	private Solution solution;
	private JFrame dialog;
	private JPanel mainPanel;

	private JPanel	 	buttonPanel;

	private JButton propertiesButton;
	private JButton finishesButton;
	private JButton deleteItemButton;
	private JButton duplicateItemButton;
	private JButton transferItemButton;

	private static final String PROPERTIES_BUTTON_ICON_PATH	 	= Path.ICE_2D_ICONS + "properties.png";
	private static final String FINISHES_BUTTON_ICON_PATH		= Path.ICE_2D_ICONS + "finish_icon.png";
	private static final String DELETE_ITEM_BUTTON_ICON_PATH 	= Path.ICE_2D_ICONS + "erase.png";
	private static final String DUPLICATE_ITEM_BUTTON_ICON_PATH = Path.ICE_2D_ICONS + "duplicate icon.png";
	private static final String TRANSFER_ITEM_BUTTON_ICON_PATH 	= Path.ICE_2D_ICONS + "transfer icon.png";

	private CatalogItemsTable 	itemsTable;
	private JScrollPane			scrollPane 		= new JScrollPane();

	/**
	 * Model column index to the promoted attribute shown there; replaced on each buildTable, and
	 * addNewItem and refreshTable build rows from it, so it must match the table's current
	 * columns.
	 */
	private LinkedHashMap<Integer, Attribute> 	columnIndexMap 		= new LinkedHashMap<Integer, Attribute>();

	/**
	 * Stays -1 until setListenerId is called.
	 */
	private int listenerId = -1;

	/**
	 * Set through setAboutToAddNewItem before an add; while true, dataModelChanged ignores the
	 * event, because addNewItem updates the table itself.
	 */
	private boolean addingNewItem;
	/**
	 * Set by DeleteItemCommand before it deletes, so the event that follows can refresh instead of
	 * rebuild when the rows were already removed by hand.
	 */
	private boolean deletingItem;

	/**
	 * Builds the frame and both panels but no rows; callers follow with buildTable. Registering as
	 * a data-model and selection listener last means events only arrive once the table exists.
	 */
	private CustomCatalogItemEditor(AppView appView) {
		this.appView = appView;
		this.solution = appView.getSolution();

		this.dialog = new JFrame();
		this.dialog.setIconImage(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);
		this.dialog.setSize(1200, 650);
		this.dialog.setTitle("Non-visible Items");

		this.mainPanel = new JPanel();
		this.mainPanel.setLayout(new BorderLayout());
		this.mainPanel.setPreferredSize(new Dimension(1200, 650));

		loadTopPanel();
		loadBottomPanel();

		this.dialog.getContentPane().add(this.mainPanel);
		this.dialog.toFront();
		if (appView.getMainFrame() != null)
			this.dialog.setLocationRelativeTo(appView.getMainFrame());
		// Closing the window only clears the table selection; the instance and its listeners stay
		// alive until destroy.
		this.dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				resetTableSelection();
			}
		});

		this.solution.addDataModelListener(this);
		this.solution.addSelectionListener(this);
	}

	private void resetTableSelection() {
		if (this.itemsTable != null)
			this.itemsTable.clearSelection();
	}

	public void setNeedsRebuild(boolean needsRebuild) {
		this.needsRebuild = needsRebuild;
	}

	public void setItemToFocusAfterRebuild(CustomizableCatalogItem itemToFocusAfterRebuild) {
		this.itemToFocusAfterRebuild = itemToFocusAfterRebuild;
	}

	private void loadBottomPanel() {

		// This first model is a placeholder; buildTable installs a new model and row sorter once
		// the columns are known.
		CatalogItemsTableModel model = new CatalogItemsTableModel();
		itemsTable = new CatalogItemsTable(model, solution);

		// The popup shows only on a right-button release with exactly one selected row, that row
		// holding an item, and the selection supporting customization.
		itemsTable.addMouseListener(
				new MouseAdapter() {
					@Override
					public void mouseReleased(MouseEvent e) {
						if (e.getButton() == MouseEvent.BUTTON3) {
							if (itemsTable.getSelectedRow() < 0 || itemsTable.getSelectedRowCount() > 1)
								return;
							if (e.isPopupTrigger() && e.getComponent() instanceof JTable) {
								if (itemsTable.getItemAtRow(itemsTable.getSelectedRow()) == null)
									return;
								if (KingMakerCustomUtilities.selectedEntitySupportsCustomization(solution) != null) {
									JPopupMenu popupMenu = new JPopupMenu();
									popupMenu.add(new AbstractAction("Customization Editor...") {
										private static final long serialVersionUID = -8928770852110623448L;
										public void actionPerformed(ActionEvent arg0) {
											// Opening the customization editor is deferred to a
											// later Swing event, after the popup's action returns.
											SwingUtilities.invokeLater(new Runnable() {
												public void run() {
													KingMakerCustomizationEditor.getInstance(dialog, solution);
												}
											});
										}
									});
									popupMenu.show(e.getComponent(), e.getX(), e.getY());
								}
							}
						}
					}
				}
			);

		CatalogItemsTableRowSorter catalogItemsTableRowSorter = new CatalogItemsTableRowSorter(itemsTable, itemsTable.getModel(), 4, null);
		itemsTable.setRowSorter(catalogItemsTableRowSorter);

		itemsTable.setRowHeight(50);

		// Multiple selection: Properties, Finishes and Delete are enabled if at least one selected
		// row holds an item, and Duplicate and Transfer are always off. Single selection: the item
		// decides Duplicate and Transfer. No item or no selection: everything is off.
		itemsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()	{
			public void valueChanged(ListSelectionEvent e) {
				if (itemsTable.getSelectedRowCount() > 0) {
					if (itemsTable.getSelectedRowCount() != 1) {
						boolean customItemSelected = false;
						for (int row : itemsTable.getSelectedRows())
							if (itemsTable.getItemAtRow(row) != null) {
								customItemSelected = true;
								break;
							}
						if (customItemSelected) {
							enableButtons(true, propertiesButton, finishesButton, deleteItemButton);
						} else
							enableButtons(false, propertiesButton, finishesButton, deleteItemButton);
						enableButtons(false, duplicateItemButton, transferItemButton);
						return;
					}
					CustomizableCatalogItem item  = itemsTable.getItemAtRow(itemsTable.getSelectedRow());
					if (item != null) {
						enableButtons(item.canBeDuplicated(), duplicateItemButton);
						enableButtons(item.canBeTransferred(), transferItemButton);
						enableButtons(true, propertiesButton, finishesButton, deleteItemButton);
					} else {
						enableButtons(false, propertiesButton, finishesButton, deleteItemButton, duplicateItemButton, transferItemButton);
					}
				} else {
					enableButtons(false, propertiesButton, finishesButton, deleteItemButton, duplicateItemButton, transferItemButton);
				}
			}
			private void enableButtons(boolean enable, JButton ... buttons) {
				for (JButton button : buttons)
					button.setEnabled(enable);
				// Every enable or disable call also requests focus for the table.
				itemsTable.requestFocusInWindow();
			}
		}
		);

		// The Delete key goes through the button, so it follows the same enabling rules and the
		// same action.
		itemsTable.addKeyListener(
				new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_DELETE && deleteItemButton.isEnabled()) {
							deleteItemButton.doClick();
						}
					}
				});

		scrollPane = new JScrollPane();
		scrollPane.setViewportView(itemsTable);
		scrollPane.setBackground(Color.WHITE);

		mainPanel.add(scrollPane, BorderLayout.CENTER);
	}

	private void loadTopPanel() {

		JPanel topPanel = new JPanel(new GridBagLayout());
		JPanel rightPanel = new JPanel();
		rightPanel.setBackground(Color.WHITE);
		topPanel.setBackground(Color.WHITE);

		buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.setBackground(Color.WHITE);

		//properties
		propertiesButton = new JButton("Properties", new ImageIcon(PROPERTIES_BUTTON_ICON_PATH));
		propertiesButton.setEnabled(false);
		// The editor opens from the ICE event queue, not on the Swing thread; Finishes passes the
		// same mode arguments, with the property and finish modes swapped.
		propertiesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
					public void executeTask() {
						AttributeExplorerMainFrame.showInstance(appView.getSolution(), appView.getMainWindow(), AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, AttributeExplorerMode.AE_MODES.FINISH_EDITOR);
					}
				});
			}
		});

		//finishes
		finishesButton 	= new JButton("Finishes", new ImageIcon(FINISHES_BUTTON_ICON_PATH));
		finishesButton.setEnabled(false);
		finishesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
					public void executeTask() {
						AttributeExplorerMainFrame.showInstance(appView.getSolution(), appView.getMainWindow(), AttributeExplorerMode.AE_MODES.FINISH_EDITOR, AttributeExplorerMode.AE_MODES.FINISH_EDITOR, AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR);
					}
				});
			}
		});

		//delete
		deleteItemButton = new JButton("Delete", new ImageIcon(DELETE_ITEM_BUTTON_ICON_PATH));
		deleteItemButton.setEnabled(false);
		// Gathers the selected rows that hold an item, as view indices. If removing them leaves a
		// promoted attribute or category with no remaining item, the table must be rebuilt;
		// otherwise the rows are removed from the model right away, before the delete command
		// runs.
		deleteItemButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				List<CustomizableCatalogItem> selectedItems = new ArrayList<CustomizableCatalogItem>();
				List<Integer> rowsToRemove = new ArrayList<Integer>();
				for (int i = 0; i< itemsTable.getRowCount(); i++) {
					if (itemsTable.isRowSelected(i)) {
						CustomizableCatalogItem item = itemsTable.getItemAtRow(i);
						if (item == null)
							continue;
						selectedItems.add(item);
						rowsToRemove.add(new Integer(i));
					}
				}
				boolean needRebuild = comparePromotedAttributesAndCategories(selectedItems);
				if (selectedItems.size() > 0) {
					if (!needRebuild) {
						// Rows are removed from highest to lowest, so each removal leaves the
						// indices still to be removed unchanged; for example, removing 2 then 5
						// would shift the old row 5 to 4 first.
						Collections.sort(rowsToRemove);
						for (int i = (rowsToRemove.size()-1); i>=0; i--) {
							Integer row = rowsToRemove.get(i);
							((DefaultTableModel)itemsTable.getModel()).removeRow(itemsTable.convertRowIndexToModel(row));
						}
					}
					// needRebuild is captured here, on the Swing thread, and handed to delete,
					// which sets the rebuild flag from it before the command runs.
					ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
						public void executeTask() {
							delete(needRebuild);
						}
					});
				}
			}
		});

		//duplicate item
		duplicateItemButton 	= new JButton("Duplicate Item", new ImageIcon(DUPLICATE_ITEM_BUTTON_ICON_PATH));
		duplicateItemButton.setEnabled(false);
		duplicateItemButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				CustomizableCatalogItem itemInSelectedRow = itemsTable.getItemAtRow(itemsTable.getSelectedRow());
				if (itemInSelectedRow == null)
					return;
				// The clone is made on the Swing thread; the add command gets it later, from the
				// ICE queue.
				final CustomizableCatalogItem clone = (CustomizableCatalogItem) ((EntityObject) itemInSelectedRow).clone();
				ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
					public void executeTask() {
						// Requests a rebuild so that the model event from the add goes through
						// buildTable, unless the adding flag is set by then.
						setNeedsRebuild(true);
						Command command = new AddNewCustomCatalogItemCommand(IceBoxApp.getMainPanel(), solution, clone, false);
						command.scheduleExecute(CommandModule.getIceConsole());
					}
				});
			}
		});

		//transfer item
		transferItemButton 	= new JButton("Transfer Item", new ImageIcon(TRANSFER_ITEM_BUTTON_ICON_PATH));
		transferItemButton.setEnabled(false);
		transferItemButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				final CustomizableCatalogItem item = itemsTable.getItemAtRow(itemsTable.getSelectedRow());
				if (item == null)
					return;
				// Possible_Custom_Quotes holds comma-separated shortName:displayName pairs, and
				// Custom_Quote holds the current short name; both are read as empty when absent.
				String possibleQuotes = item.getAspect(IceAttributesProvisoryAspect.class).stringValue("Possible_Custom_Quotes", "");
				String currentQuote = item.getAspect(IceAttributesProvisoryAspect.class).stringValue("Custom_Quote", "");
				Map<String, String> manufacturerDisplayNameMap = new HashMap<String, String>();
				// entries are "shortName:displayName", separated by commas
				for (String possibleQuote : possibleQuotes.split(",")) {
					String[] info = possibleQuote.split(":");
					// Entries that do not split into exactly two parts are dropped, as is any pair
					// whose short name matches no installed quote adapter. For example,
					// "q1:First,q2:Second,bad", with an adapter only for q1, leaves {q1=First}.
					if (info.length != 2)
						continue;
					String qShortName = info[0];
					String displayName = info[1];
					for (IceQuoteAdapter qAdapter : PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters())
						if (qShortName.equals(qAdapter.getManufacturerQuoteShortName())) {
							manufacturerDisplayNameMap.put(qShortName, displayName);
							break;
						}
				}

				// The choices are the display names; the preselected one is the current quote's
				// display name, or null when the current quote was filtered out.
				Object newValue = IceOptionPane.showInputDialog(dialog, "Select the catalog quote this item will appear on:",
						"Transfer Item to...", JOptionPane.QUESTION_MESSAGE, null, manufacturerDisplayNameMap.values().toArray(),
						manufacturerDisplayNameMap.get(currentQuote));

				// A null result means the dialog was cancelled, and nothing changes.
				if (newValue != null) {
					Map.Entry<String, String> selectedQuote = null;
					// The short name is found by searching back from the chosen display name; if
					// two short names share a display name, whichever comes first in HashMap order
					// is used.
					for (Map.Entry<String, String> entry : manufacturerDisplayNameMap.entrySet())
						if (entry.getValue().equals(newValue)) {
							selectedQuote = entry;
							break;
						}

					if (selectedQuote != null) {
						final String quoteKey = selectedQuote.getKey();
						// The chosen display name becomes the item's new manufacturer category,
						// which moves the item to that category group once the table is rebuilt.
						final String categoryNewName = selectedQuote.getValue();
						ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
							public void executeTask() {
								setNeedsRebuild(true);
								Command command = new TransferItemCommand(solution, item, quoteKey, categoryNewName);
								command.scheduleExecute(CommandModule.getIceConsole());
							}
						});
					}
				}
			}
		});

		buttonPanel.add(propertiesButton);
		buttonPanel.add(finishesButton);
		buttonPanel.add(deleteItemButton);
		buttonPanel.add(duplicateItemButton);
		buttonPanel.add(transferItemButton);

		// The button panel keeps its natural width at the left, and the empty white right panel
		// takes all the extra horizontal space.
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		gc.gridx = 0;
		gc.weightx = 0;
		topPanel.add(buttonPanel, gc);
		gc.gridx = 1;
		gc.fill=GridBagConstraints.HORIZONTAL;
		gc.weightx = 1;
		topPanel.add(rightPanel, gc);

		mainPanel.add(topPanel, BorderLayout.NORTH);
	}

	/**
	 * Runs on the ICE queue. The rebuild flag is set before the command is scheduled, so it is
	 * already in place when the resulting model event is handled.
	 */
	private void delete(boolean needRebuild) {
		setNeedsRebuild(needRebuild);
		Command command = new DeleteItemCommand(solution, needRebuild);
		command.scheduleExecute(CommandModule.getIceConsole());
	}

	/**
	 * Wraps a single item in a list so adds can use the same comparison as deletes.
	 */
	private boolean comparePromotedAttributesAndCategory(CustomizableCatalogItem itemToCompare) {
		List<CustomizableCatalogItem> itemToCompareList = new ArrayList<CustomizableCatalogItem>();
		itemToCompareList.add(itemToCompare);
		return comparePromotedAttributesAndCategories(itemToCompareList);
	}

	/**
	 * Returns true when any promoted attribute key or category used by the given items is used by
	 * no other item in the table. When adding, that means a new column or category is needed; when
	 * deleting, it means one is about to be left empty. Either way, the table has to be rebuilt.
	 */
	private boolean comparePromotedAttributesAndCategories(List<CustomizableCatalogItem> itemsToCompare) {
		List<String> attsFromTable 		= getPromotedAttributesFromTable(itemsToCompare);
		List<String> attsFromEntities 	= getPromotedAttributesFromEntities(itemsToCompare);
		List<String> categoriesFromTable 	= getCategoriesFromTable(itemsToCompare);
		List<String> categoriesFromEntities 	= getCategoriesFromEntities(itemsToCompare);
		return (compareList(attsFromTable, attsFromEntities) || compareList(categoriesFromTable, categoriesFromEntities));
	}

	/**
	 * Distinct categories of the given items, in order of first appearance.
	 */
	private List<String> getCategoriesFromEntities(List<CustomizableCatalogItem> itemsToIgnoreOnSearch) {
		List<String> categories = new ArrayList<String>();
		for (CustomizableCatalogItem item : itemsToIgnoreOnSearch) {
			String category = item.getManufacturerCategory();
			if (!categories.contains(category))
				categories.add(category);
		}
		return categories;
	}

	/**
	 * Distinct categories of the items in the table's rows, leaving out the given items and the
	 * rows with no item.
	 */
	private List<String> getCategoriesFromTable(List<CustomizableCatalogItem> itemsToIgnoreOnSearch) {
		List<String> categories = new ArrayList<String>();
		for (int i=0; i<itemsTable.getRowCount(); i++) {
			CustomizableCatalogItem item = itemsTable.getItemAtRow(i);
			if (item != null && !itemsToIgnoreOnSearch.contains(item)) {
				String category = item.getManufacturerCategory();
				if (!categories.contains(category))
					categories.add(category);
			}
		}
		return categories;
	}

	/**
	 * True if any entry of fromEntities is missing from fromTable; an empty fromEntities gives
	 * false. For example, table [A,B] against entities [B,C] gives true, because of C.
	 */
	private boolean compareList(List<String> fromTable, List<String> fromEntities) {
		boolean result = false;
		for (String attFromEntity : fromEntities)
			if (!fromTable.contains(attFromEntity)) {
				result = true;
				break;
			}
		return result;
	}

	/**
	 * Distinct promoted attribute keys of the given items, in first-seen order.
	 */
	private List<String> getPromotedAttributesFromEntities(List<CustomizableCatalogItem> itemsToIgnoreOnSearch) {
		List<String> attributes = new ArrayList<String>();
		for (CustomizableCatalogItem item : itemsToIgnoreOnSearch) {
			List<Attribute> itemPromotedAtts = item.getPromotedAttributesForSummary();
			for (Attribute attribute : itemPromotedAtts) {
				String attKey = attribute.getKey();
				if (!attributes.contains(attKey))
					attributes.add(attKey);
			}
		}
		return attributes;
	}

	/**
	 * Distinct promoted attribute keys of the items in the table's rows, leaving out the given
	 * items and the rows with no item.
	 */
	private List<String> getPromotedAttributesFromTable(List<CustomizableCatalogItem> itemsToIgnoreOnSearch) {
		List<String> attributes = new ArrayList<String>();
		for (int i=0; i<itemsTable.getRowCount(); i++) {
			CustomizableCatalogItem item = itemsTable.getItemAtRow(i);
			if (item != null && !itemsToIgnoreOnSearch.contains(item)) {
				List<Attribute> itemPromotedAtts = item.getPromotedAttributesForSummary();
				for (Attribute attribute : itemPromotedAtts) {
					String attKey = attribute.getKey();
					if (!attributes.contains(attKey))
						attributes.add(attKey);
				}
			}
		}
		return attributes;
	}

	/**
	 * If the item brings a new column or category, the whole table is rebuilt. Otherwise a single
	 * row is built now, with the current column map, and inserted on the Swing thread at the end
	 * of the item's category group.
	 */
	private void addNewItem(final CustomizableCatalogItem itemToAdd, final boolean updateProperties) {
		boolean attributesChanged = comparePromotedAttributesAndCategory(itemToAdd);
		if (attributesChanged)
			buildTable(itemToAdd, updateProperties);
		else {
			// The row and its position are computed before invokeLater, against the model as it is
			// at this moment.
			final PaintableTableCell[] bundle = CatalogItemUtilities.buildRowData(columnIndexMap, itemToAdd);
			final int rowIndex = findRowIndexByCategory(itemToAdd);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					((DefaultTableModel)itemsTable.getModel()).insertRow(rowIndex, bundle);
					refreshTable();
					itemsTable.validate();
					CustomCatalogItemEditor.this.dialog.validate();
					itemsTable.repaint();
					CustomCatalogItemEditor.this.dialog.repaint();
					itemsTable.resetDefaultColumnWidths(dialog.getWidth());
					if (updateProperties) {
						setFocusAndOpenProperties(itemToAdd);
					}
					// The adding flag is cleared only after the insert, so model events that
					// arrive before then are still skipped by dataModelChanged.
					addingNewItem = false;
				}
			});
		}
	}

	/**
	 * Works on model indices and only looks at rows whose first cell is a category cell. It
	 * returns the index of the first category row after the item's own category, so the new row
	 * goes last in its group. With rows [CatA, a1, a2, CatB, b1], an item in CatA gets 3; for an
	 * item in CatB, or in a category not found, it gets the row count.
	 */
	private int findRowIndexByCategory(CustomizableCatalogItem item) {
		String category = item.getManufacturerCategory();
		DefaultTableModel model = (DefaultTableModel) itemsTable.getModel();
		String previousCategory = null;

		for (int i = 0; i < model.getRowCount(); i++) {
			Object category_cell = model.getValueAt(i, 0);
			if (category_cell instanceof CatalogItemCategoryCell) {
				String current_category = category_cell.toString();

				if (previousCategory != null && !previousCategory.equals(current_category)) {
					return i;
				}

				if (category.equals(current_category)) {
					previousCategory = category;
				}
			}
		}
		return model.getRowCount();
	}

	/**
	 * Items are matched by hash code, not by identity. Each match replaces the selection, so if
	 * several rows match, the last one stays selected and scrolled into view; setUserSelection is
	 * set only around the selection change.
	 */
	private void setFocusAndOpenProperties(CustomizableCatalogItem item) {
		for (int i = 0; i < itemsTable.getRowCount(); i++) {
			CustomizableCatalogItem catalogItem = itemsTable.getItemAtRow(i);
			if (catalogItem == null)
				continue;
			if (item.hashCode() == catalogItem.hashCode()) {
				itemsTable.setUserSelection(true);
				itemsTable.setRowSelectionInterval(i, i);
				itemsTable.scrollRectToVisible(new Rectangle(itemsTable.getCellRect(i, 0, true)));
				itemsTable.setUserSelection(false);
			}
		}
	}

	private void refreshTableOnSwing() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				refreshTable();
			}
		});
	}

	/**
	 * Rebuilds the cells of every item row in place from the item's freshly refreshed promoted
	 * values, keeping the row order and columns. It must run on the Swing thread;
	 * refreshTableOnSwing posts it there.
	 */
	private void refreshTable() {
		DefaultTableModel model = (DefaultTableModel)itemsTable.getModel();
		for (int i=0; i<model.getRowCount(); i++) {
			PaintableTableCell category = (PaintableTableCell) model.getValueAt(i, 0);
			if (category instanceof CatalogItemAttributeCell) {
				CatalogItemAttributeCell attributeCell = (CatalogItemAttributeCell) category;
				CustomizableCatalogItem catalogItem = attributeCell.getCellOwner();
				catalogItem.refreshPromotedAttributeValues();
				PaintableTableCell[] bundle = CatalogItemUtilities.buildRowData(columnIndexMap, catalogItem);
				for (int col=0; col<bundle.length; col++)
					model.setValueAt(bundle[col], i, col);
			}
		}
		// The update is only fired when there is at least one row, since an empty model has no
		// valid range from 0 to rowCount-1.
		if (model.getRowCount() > 0)
			model.fireTableRowsUpdated(0, model.getRowCount()-1);
		itemsTable.validate();
		this.dialog.validate();
		itemsTable.repaint();
		this.dialog.repaint();
	}

	/**
	 * Reads the items, the column map and the category groups from the solution on the calling
	 * thread. It then builds a fresh model and a matching row sorter on the Swing thread. Both the
	 * adding and deleting flags are cleared there, and when updateProperties is true, the given
	 * entity's row is selected.
	 */
	public void buildTable(CustomizableCatalogItem entity, boolean updateProperties) {
		List<CustomizableCatalogItem> catalogItems = CatalogItemUtilities.getCatalogItemsFromContainers(this.solution);
		// The column map is replaced at once, not on the Swing thread, so rows built after this
		// point use the new columns.
		this.columnIndexMap = CatalogItemUtilities.createColumnIndexMap(CatalogItemUtilities.collectPromotedAttributesForSummary(catalogItems));
		final String[] columnNames = getColumNamesFromMap(CatalogItemUtilities.getColumnNames(columnIndexMap));
		final LinkedHashMap<String, List<CustomizableCatalogItem>> categoryToItemList = CatalogItemUtilities.groupItemsByCategory(catalogItems);
		final CustomizableCatalogItem entitySelected = entity;
		final boolean openProperties = updateProperties;

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DefaultTableModel tableModel = new CatalogItemsTableModel(0,0);
				tableModel.setColumnIdentifiers(columnNames);
				populateTableData(tableModel, categoryToItemList, columnIndexMap);
				itemsTable.setModel(tableModel);
				// The sorter is given the column count and the category names, in their grouping
				// order.
				CatalogItemsTableRowSorter catalogItemsTableRowSorter = new CatalogItemsTableRowSorter(itemsTable, itemsTable.getModel(), columnNames.length, categoryToItemList.keySet().toArray());
				itemsTable.setRowSorter(catalogItemsTableRowSorter);
				itemsTable.validate();
				CustomCatalogItemEditor.this.dialog.validate();
				itemsTable.repaint();
				CustomCatalogItemEditor.this.dialog.repaint();
				itemsTable.resetDefaultColumnWidths(dialog.getWidth());
				if (openProperties) {
					setFocusAndOpenProperties(entitySelected);
					itemToFocusAfterRebuild = null;
				}
				addingNewItem = false;
				deletingItem = false;
			}
		});
	}

	/**
	 * Copies the map's values into an array in the map's iteration order; the keys are not used.
	 */
	private String[] getColumNamesFromMap(LinkedHashMap<String, String> columNamesFromUtility) {
		String[] columnNames = new String[columNamesFromUtility.keySet().size()];
		int i =0;
		for (String key : columNamesFromUtility.keySet()) {
			columnNames[i] = columNamesFromUtility.get(key);
			i++;
		}
		return columnNames;
	}

	/**
	 * Each category gets one category row, followed by one row for each of its items, in the map's
	 * order. findRowIndexByCategory and refreshTable both depend on this layout.
	 */
	@SuppressWarnings("rawtypes")
	private void populateTableData(DefaultTableModel tableModel, LinkedHashMap<String, List<CustomizableCatalogItem>> categoryToItemList, LinkedHashMap<Integer, Attribute> columnIndexMap) {
		for (String category : categoryToItemList.keySet()){
			Object[] bundle = CatalogItemUtilities.buildCategoryRow(category, columnIndexMap);
			tableModel.addRow(bundle);
			List<CustomizableCatalogItem> catalogItems = categoryToItemList.get(category);
			for (final CustomizableCatalogItem item : catalogItems) {
				bundle = CatalogItemUtilities.buildRowData(columnIndexMap, item);
				tableModel.addRow(bundle);
			}
		}
	}

	/**
	 * Called before an item is added elsewhere, so the resulting model event is ignored; it does
	 * nothing if no editor exists.
	 */
	public static void setAboutToAddNewItem() {
		if (editor != null)
			editor.setAddingNewItem();
	}

	public static void setAboutToRemoveItem() {
		if (editor != null)
			editor.setDeletingItem();
	}

	private void setAddingNewItem() {
		this.addingNewItem = true;
	}

	private void setDeletingItem() {
		this.deletingItem = true;
	}

	/**
	 * The first call creates the editor and builds the full table around the item; later calls add
	 * just that item. The window is only made visible when updateProperties is true.
	 */
	public static void addNewItemAndShow(AppView appView, CustomizableCatalogItem entityToAdd, boolean updateProperties) {
		if (editor == null) {
			editor = new CustomCatalogItemEditor(appView);
			editor.buildTable(entityToAdd, updateProperties);
		} else {
			editor.addNewItem(entityToAdd, updateProperties);
		}
		if (updateProperties)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					editor.dialog.setVisible(true);
				}
			});
	}

	/**
	 * Creates and fills the editor on first use; every call then shows the window on the Swing
	 * thread.
	 */
	public static void showEditor(AppView appView) {
		if (editor == null) {
			editor = new CustomCatalogItemEditor(appView);
			editor.buildTable(null, false);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				editor.dialog.setVisible(true);
			}
		});
	}

	public Solution getSolution() {
		return this.solution;
	}

	public JFrame getDialog() {
		return this.dialog;
	}

	protected boolean needsRebuild() {
		return needsRebuild;
	}

	/**
	 * While adding, events are skipped. Otherwise the table is refreshed in place when no rebuild
	 * was requested and either a delete is in progress or the table's items match the solution's;
	 * in all other cases it is rebuilt. Both flags are cleared after every event, whatever branch
	 * ran.
	 */
	public void dataModelChanged(DataModelChangedEvent event) {
		if (addingNewItem) {
			// No need to consume any event property change, this is an event pushed by me
		} else {
			if (!this.needsRebuild() && (this.deletingItem || !this.isTableOutOfSync()))
				refreshTableOnSwing();
			else {
				buildTable(itemToFocusAfterRebuild, itemToFocusAfterRebuild != null);
				this.setNeedsRebuild(false);
			}
		}
		addingNewItem = false;
		deletingItem = false;
	}

	/**
	 * True when an item is present in the solution but not in the table, or the other way round,
	 * comparing by hash code; duplicates and order are not checked.
	 */
	private boolean isTableOutOfSync() {
		List<CustomizableCatalogItem> entityItems = CatalogItemUtilities.getCatalogItemsFromContainers(solution);
		List<CustomizableCatalogItem> tableItems = getTableCatalogItemData();
		return (areItemsMissing(entityItems, tableItems) || areItemsMissing(tableItems, entityItems));
	}

	private List<CustomizableCatalogItem> getTableCatalogItemData() {
		List<CustomizableCatalogItem> tableItems = new ArrayList<CustomizableCatalogItem>();
		if (itemsTable != null)
			for (int row = 0; row<itemsTable.getRowCount(); row++) {
				CustomizableCatalogItem item = itemsTable.getItemAtRow(row);
				if (item == null)
					continue;
				tableItems.add(item);
			}
		return tableItems;
	}

	/**
	 * True as soon as some entry of items has no entry with an equal hash code in the second list;
	 * an empty items list gives false.
	 */
	private boolean areItemsMissing(List<CustomizableCatalogItem> items, List<CustomizableCatalogItem> tableItems) {
		boolean result = false;
		for (CustomizableCatalogItem entityItem : items) {
			boolean exist = false;
			for (CustomizableCatalogItem tableItem : tableItems)
				if (entityItem.hashCode() == tableItem.hashCode()) {
					exist = true;
					break;
				}
			if (!exist) {
				result = true;
				break;
			}
		}
		return result;
	}

	public int getListenerId() {
		return listenerId;
	}

	public int getStage() {
		return 3;
	}

	public void setListenerId(int listenerId) {
		this.listenerId = listenerId;
	}

	public void postCommand(Command aCommand, boolean commandSucceeded) throws Exception {

	}

	public void preCommand(Command aCommand) throws Exception {

	}

	/**
	 * Detaches the editor from the solution, disposes the window and clears the singleton, so the
	 * next show or add builds a new editor.
	 */
	public static void destroyEditor() {
		if (editor != null)
			editor.destroy();
		editor = null;
	}

	public void destroy() {
		if (solution != null) {
			solution.removeDataModelListener(editor);
			solution.removeSelectionListener(editor);
		}
		if (dialog != null)
			dialog.dispose();
	}

	/**
	 * Every solution selection change is handed to the table to sync its rows; nothing happens
	 * before the table exists.
	 */
	public void selectionChanged(final SelectionEvent e) {
		if (itemsTable != null)
			itemsTable.syncSelection();
	}

	public int getCompilationPriority() {
		return 1;
	}

	public static CustomCatalogItemEditor getInstanceNoCreation() {
		return editor;
	}

	/**
	 * Moves an item to another quote. Inside the command, it writes the item's quote key and its
	 * manufacturer category, then fires the solution's model events, which reach dataModelChanged.
	 */
	private class TransferItemCommand extends Command {

		private CustomizableCatalogItem item;
		private String quoteKey;
		private String category;

		public TransferItemCommand(Solution solution, CustomizableCatalogItem item, String quoteKey, String category) {
			super(solution, true);
			this.item = item;
			this.quoteKey = quoteKey;
			this.category = category;
		}

		@Override
		protected boolean doAction() throws CommandException {
			item.getAspect(IceAttributesProvisoryAspect.class).createAttribute("Custom_Quote", quoteKey, true, false);
			item.getAspect(IceAttributesProvisoryAspect.class).createAttribute("CatalogItemManufacturerCategory", category, true, false);
			solution.fireModelEvents();
			return true;
		}
	}

	/**
	 * Marks a delete as in progress, so the event fired after deletion can take the refresh path,
	 * runs the shared delete action on the solution, and then fires the model events.
	 */
	class DeleteItemCommand extends Command {
		public DeleteItemCommand(Solution solution, boolean needRebuild) {
			super(solution, true);
		}
		@Override
		protected boolean doAction() throws CommandException {
			setAboutToRemoveItem();
			CommandModuleWork.deleteDoAction(solution, null);
			solution.fireModelEvents();
			return true;
		}
	}
}
