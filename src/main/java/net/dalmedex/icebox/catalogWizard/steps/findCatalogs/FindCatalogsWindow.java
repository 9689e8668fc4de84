/*
 * Builds the Swing panel for the catalog-finding step of the wizard. It shows a root folder field
 * with browse and refresh buttons, a list of possible catalog names with an add button, and
 * controls to grab names by index substring or enter one by hand. Beside these sit a table of
 * selected catalogs with remove and text-stripping controls. The base constructor calls
 * buildComponents and then addComponents, so every field exists before the layout code places it.
 * No listeners are attached here; the getters hand out the live components so callers can read
 * values and wire actions.
 */
package net.dalmedex.icebox.catalogWizard.steps.findCatalogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;
import net.dalmedex.icebox.catalogWizard.table.BasicTableModel;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

/*
* This window class draws all the necessary components for this step and provides the necessary getters/setters.
*/
public class FindCatalogsWindow extends AbstractStepWindow {

	private static final long serialVersionUID = -2672619733966050639L;

	private JTextField rootDirectoryText;
	private JButton browseButton;
	private JButton refreshButton;
	/**
	 * Kept as a field so the getter returns the same model the JList displays; adding or removing
	 * elements on it updates the visible list directly.
	 */
	private DefaultListModel possibleCatalogsListModel;
	private JList possibleCatalogsList;
	private JButton addCatalogButton;
	
	private JTextField manualEntryText;
	private JButton manualEntryButton;
	
	private JTextField removeNameText;
	private JButton removeNameTextButton;
	
	/**
	 * Backs the selected-catalogs JTable; the table is built on this instance, so changes made
	 * through the getter show up in the table.
	 */
	private BasicTableModel selectedCatalogsListModel;
	
	/**
	 * Shared by every instance. A LinkedHashMap keeps insertion order, so the order of the put
	 * calls is the order the column entries reach BasicTableModel.
	 */
	private static LinkedHashMap<String, Boolean> catalogsColumnsList = new LinkedHashMap<String, Boolean>();
	
	/**
	 * A static initializer runs once when the class loads, before any constructor runs, so the map
	 * is filled before buildComponents passes it to BasicTableModel.
	 */
	static
	{
		catalogsColumnsList.put("Selected Catalog", true);
	}
	
	private JTable selectedCatalogsList;
	private JButton removeCatalogButton;
	
	private JTextField nameStartIndexText;
	private JTextField nameEndIndexText;
	private JButton grabNamesButton;

	
	@Override
	protected void buildComponents()
	{
		// Called first so any components from a superclass are built before this class builds its
		// own.
		super.buildComponents();
		
		// The Java escape makes the default text C:\ with a single backslash.
		rootDirectoryText = new JTextField("C:\\");
		rootDirectoryText.setColumns(40);
		rootDirectoryText.setToolTipText("Top directory that contains files or folders with the name of the catalogs.");
		browseButton = new JButton("...");
		browseButton.setToolTipText("Browse files...");
		
		refreshButton = new JButton("Refresh");
		refreshButton.setToolTipText("Refresh files and folders shown.");
		
		// The model must exist before the JList so the list is bound to it from construction.
		possibleCatalogsListModel = new DefaultListModel();
		possibleCatalogsList = new JList(possibleCatalogsListModel);
		possibleCatalogsList.setToolTipText("List of possible catalog names");
		addCatalogButton = new JButton("Add");
		addCatalogButton.setToolTipText("Add a catalog");
		
		removeCatalogButton = new JButton("Remove");
		removeCatalogButton.setToolTipText("Remove a catalog");
		
		// Built from the static column map; the map currently holds one entry, so the table is
		// created with that single column entry.
		selectedCatalogsListModel = new BasicTableModel(catalogsColumnsList);
		selectedCatalogsList = new JTable(selectedCatalogsListModel);
		CSVReportFrame.checkWindowsVistaIssues(selectedCatalogsList);
		// Lets the user select several non-adjacent rows at once, so one action can act on a
		// scattered selection.
		selectedCatalogsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		selectedCatalogsList.setToolTipText("List of currently selected catalogs");
		
		manualEntryText = new JTextField("");
		manualEntryText.setColumns(35);
		manualEntryText.setToolTipText("Enter a catalog name");
		manualEntryButton = new JButton("Add");
		manualEntryButton.setToolTipText("Add a catalog");
		
		removeNameText = new JTextField("");
		removeNameText.setColumns(30);
		removeNameTextButton = new JButton("Remove Text");
		
		// Defaults shown beside the Start and End labels. The text is not parsed or checked here,
		// so whoever reads these fields through the getters must handle non-numeric or
		// out-of-range input.
		nameStartIndexText = new JTextField("0");
		nameStartIndexText.setColumns(4);
		nameEndIndexText = new JTextField("2");
		nameEndIndexText.setColumns(4);
		grabNamesButton = new JButton("Grab Names");
	}
	
	@Override
	protected void addComponents()
	{
		// Runs after buildComponents, so every field placed below is already non-null.
		super.addComponents();
		
		JPanel grabNamesPanel = new JPanel();
		grabNamesPanel.setLayout(new FlowLayout());
		grabNamesPanel.setBorder(BorderFactory.createTitledBorder("Grab Names by Index Substring"));
		grabNamesPanel.add(new JLabel("Start"));
		grabNamesPanel.add(nameStartIndexText);
		grabNamesPanel.add(new JLabel("End"));
		grabNamesPanel.add(nameEndIndexText);
		grabNamesPanel.add(grabNamesButton);
		
		JPanel removeTextPanel = new JPanel();
		removeTextPanel.setLayout(new FlowLayout());
		removeTextPanel.add(new JLabel("Remove Text from Catalog Name"));
		removeTextPanel.add(removeNameText);
		removeTextPanel.add(removeNameTextButton);
		
		JPanel manualEntryPanel = new JPanel();
		manualEntryPanel.setBorder(BorderFactory.createTitledBorder("Manual Entry"));
		manualEntryPanel.setLayout(new FlowLayout());
		manualEntryPanel.add(manualEntryText);
		manualEntryPanel.add(manualEntryButton);
		
		// One row counter is shared by every row of the source panel, while each row gets its own
		// column counter starting at 0.
		int row = 0;
		int sourceCol = 0;
		
		// Begin add catalogs panel
		JPanel addButtonPanel = new JPanel();
		addButtonPanel.setLayout(new BorderLayout());
		addButtonPanel.add(addCatalogButton, BorderLayout.NORTH);
		JScrollPane possibleCatalogsScroll = new JScrollPane(possibleCatalogsList);
		JPanel possibleCatalogsPanel = new JPanel();
		possibleCatalogsPanel.setBorder(BorderFactory.createTitledBorder("Possible Catalog Options"));
		possibleCatalogsPanel.setLayout(new BorderLayout());
		possibleCatalogsPanel.add(possibleCatalogsScroll);
		possibleCatalogsPanel.add(addButtonPanel, BorderLayout.EAST);
		
		JPanel sourcePanel = new JPanel();
		sourcePanel.setBorder(BorderFactory.createTitledBorder("Source"));
		sourcePanel.setLayout(new GridBagLayout());
		// Root folder label, text field and browse button go in row 0 at columns 0, 1 and 2 as
		// sourceCol increments after each call.
		WizardUtility.addToGridBag(sourcePanel, new JLabel("Root folder"), row, sourceCol++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1, 1, 2, 2, 2, 2);
		WizardUtility.addToGridBag(sourcePanel, rootDirectoryText, row, sourceCol++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 1, 2, 2, 2, 2);
		WizardUtility.addToGridBag(sourcePanel, browseButton, row, sourceCol++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 1, 1, 2, 2, 2, 2);
		int refreshCol = 0;
		// From here, refresh, the possible-catalogs list, the grab-names panel and manual entry
		// each take the next row at column 0, giving rows 1 to 4.
		row++;
		WizardUtility.addToGridBag(sourcePanel, refreshButton, row, refreshCol++, 1, 3, GridBagConstraints.NONE, GridBagConstraints.EAST, 1, 1, 2, 2, 2, 2);
		int possibleCol = 0;
		row++;
		WizardUtility.addToGridBag(sourcePanel, possibleCatalogsPanel, row, possibleCol++, 1, 3, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 1, 2, 2, 2, 2);
		
		int grabCol = 0;
		row++;
		WizardUtility.addToGridBag(sourcePanel, grabNamesPanel, row, grabCol++, 1, 3, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 1, 2, 2, 2, 2);
		
		int manualCol = 0;
		row++;
		WizardUtility.addToGridBag(sourcePanel, manualEntryPanel, row, manualCol++, 1, 3, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 1, 2, 2, 2, 2);
		
		JPanel removeButtonPanel = new JPanel();
		// Zero rows with one column lets the grid grow downward if more buttons are added, with
		// 2-pixel gaps.
		removeButtonPanel.setLayout(new GridLayout(0, 1, 2, 2));
		removeButtonPanel.add(removeCatalogButton);
		
		JPanel selectedCatalogsPanel = new JPanel();
		selectedCatalogsPanel.setBorder(BorderFactory.createTitledBorder("Selected Catalogs"));
		selectedCatalogsPanel.setLayout(new GridBagLayout());
		int selectedCol = 0;
		int selectedRow = 0;
		JScrollPane selectedCatalogsScroll = new JScrollPane(selectedCatalogsList);
		// The counters here are passed in the opposite order to the source panel calls. Traced,
		// the first two index arguments are (0,0) for the remove-text panel, (1,0) for the table
		// scroll pane and (1,1) for the remove button panel.
		WizardUtility.addToGridBag(selectedCatalogsPanel, removeTextPanel, selectedCol++, selectedRow, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 1, 1, 2, 2, 2, 2);
		// Fill BOTH lets the table's scroll pane stretch in both directions as the panel resizes.
		WizardUtility.addToGridBag(selectedCatalogsPanel, selectedCatalogsScroll, selectedCol, selectedRow++, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1, 2, 2, 2, 2);
		WizardUtility.addToGridBag(selectedCatalogsPanel, removeButtonPanel, selectedCol++, selectedRow, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 1, 2, 2, 2, 2);
		
		
		
		int gridX = 0;
		int gridY = 0;
		// Panel to hold the UI elements that will be shown in the Wizard
		JPanel stepPanel = new JPanel();
		
		// BorderLayout gives WEST its preferred width and gives CENTER all remaining space, so the
		// selected-catalogs side absorbs any resizing.
		stepPanel.setLayout(new BorderLayout());
		stepPanel.add(sourcePanel, BorderLayout.WEST);
		stepPanel.add(selectedCatalogsPanel, BorderLayout.CENTER);
		
		// The step panel fills this window, which is itself a JPanel placed by the wizard.
		this.setLayout(new BorderLayout());
		this.add(stepPanel, BorderLayout.CENTER);
	}

	/**
	 * Getters return the live component, not a copy, so callers can read its text or attach
	 * listeners to it.
	 */
	public JTextField getManualEntryText() {
		return manualEntryText;
	}

	/**
	 * Setters replace only the field reference. A component already added to the layout stays on
	 * screen, and the new one is not added.
	 */
	public void setManualEntryText(JTextField manualEntryText) {
		this.manualEntryText = manualEntryText;
	}

	public JButton getManualEntryButton() {
		return manualEntryButton;
	}

	public void setManualEntryButton(JButton manualEntryButton) {
		this.manualEntryButton = manualEntryButton;
	}

	public JTextField getRootDirectoryText() {
		return rootDirectoryText;
	}

	public void setRootDirectoryText(JTextField rootDirectoryText) {
		this.rootDirectoryText = rootDirectoryText;
	}

	public JButton getBrowseButton() {
		return browseButton;
	}

	public void setBrowseButton(JButton browseButton) {
		this.browseButton = browseButton;
	}

	public JButton getRefreshButton() {
		return refreshButton;
	}

	public void setRefreshButton(JButton refreshButton) {
		this.refreshButton = refreshButton;
	}

	/**
	 * Returns the model the possible-catalogs JList was built on, so filling it here fills the
	 * displayed list.
	 */
	public DefaultListModel getPossibleCatalogsListModel() {
		return possibleCatalogsListModel;
	}

	public void setPossibleCatalogsListModel(
			DefaultListModel possibleCatalogsListModel) {
		this.possibleCatalogsListModel = possibleCatalogsListModel;
	}

	public JList getPossibleCatalogsList() {
		return possibleCatalogsList;
	}

	public void setPossibleCatalogsList(JList possibleCatalogsList) {
		this.possibleCatalogsList = possibleCatalogsList;
	}

	public JButton getAddCatalogButton() {
		return addCatalogButton;
	}

	public void setAddCatalogButton(JButton addCatalogButton) {
		this.addCatalogButton = addCatalogButton;
	}

	/**
	 * Returns the model the selected-catalogs JTable was built on, so rows added through it appear
	 * in that table.
	 */
	public BasicTableModel getSelectedCatalogsListModel() {
		return selectedCatalogsListModel;
	}

	public void setSelectedCatalogsListModel(
			BasicTableModel selectedCatalogsListModel) {
		this.selectedCatalogsListModel = selectedCatalogsListModel;
	}

	public JTable getSelectedCatalogsList() {
		return selectedCatalogsList;
	}

	public void setSelectedCatalogsList(JTable selectedCatalogsList) {
		this.selectedCatalogsList = selectedCatalogsList;
	}

	public JButton getRemoveCatalogButton() {
		return removeCatalogButton;
	}

	public void setRemoveCatalogButton(JButton removeCatalogButton) {
		this.removeCatalogButton = removeCatalogButton;
	}

	public JTextField getRemoveNameText() {
		return removeNameText;
	}

	public void setRemoveNameText(JTextField removeNameText) {
		this.removeNameText = removeNameText;
	}

	public JButton getRemoveNameTextButton() {
		return removeNameTextButton;
	}

	public void setRemoveNameTextButton(JButton removeNameTextButton) {
		this.removeNameTextButton = removeNameTextButton;
	}

	/**
	 * The returned fields hold raw text; callers must convert it to numbers themselves.
	 */
	public JTextField getNameStartIndexText() {
		return nameStartIndexText;
	}

	public void setNameStartIndexText(JTextField nameStartIndexText) {
		this.nameStartIndexText = nameStartIndexText;
	}

	public JTextField getNameEndIndexText() {
		return nameEndIndexText;
	}

	public void setNameEndIndexText(JTextField nameEndIndexText) {
		this.nameEndIndexText = nameEndIndexText;
	}

	public JButton getGrabNamesButton() {
		return grabNamesButton;
	}

	public void setGrabNamesButton(JButton grabNamesButton) {
		this.grabNamesButton = grabNamesButton;
	}

}
