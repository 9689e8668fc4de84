/*
 * Lays out the long-name step's Swing view. Single-column tables for catalogs, possible source
 * files and long names are stacked in the first column of a grid. The source text area with its
 * Select button sits in the second column, and a manual entry field with another Select button in
 * the third. NameSearchStepControl fills the tables and listens to the buttons and selections
 * through the getters. Because addComponents places fields that buildComponents creates, the base
 * class must build before it adds.
 */
package net.dalmedex.icebox.catalogWizard.steps.nameSearchStep;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;
import net.dalmedex.icebox.catalogWizard.table.BasicTableModel;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

public class NameSearchStepWindow extends AbstractStepWindow {

	private static final long serialVersionUID = -6700304670386219860L;

	// Table Model One
	private static LinkedHashMap<String, Boolean> possibleColumns = new LinkedHashMap<String, Boolean>();
	static {
		// Each static map holds one column header with a false flag that is passed unchanged to
		// BasicTableModel. Being static, the maps are shared by every instance of this window.
		possibleColumns.put("Possible File Source", false);
	}
	private BasicTableModel possibleFileListModel;
	private JTable possibleFileList;
	
	// Table Model Two
	private static LinkedHashMap<String, Boolean> catalogsColumns;
	static {
		// The LinkedHashMap keeps columns in insertion order, here just the one short-name column.
		catalogsColumns = new LinkedHashMap<String, Boolean>();
		catalogsColumns.put("Catalog Short Name", false);
	}
	private BasicTableModel catalogsListModel;
	private JTable catalogsList;

	// Table Model Three
	private static LinkedHashMap<String, Boolean> nameColumns;
	static {
		nameColumns = new LinkedHashMap<String, Boolean>();
		nameColumns.put("Catalog Long Name", false);
	}
	private BasicTableModel longNameListModel;
	private JTable longNameList;

	private JTextArea textArea;
	private JButton selectButton;
	private JTextField manualEntryText;
	private JButton manualSelectButton;
	
	
	/**
	 * This must be overriden to make the components accessable.
	 */
	@Override
	protected void buildComponents() {
		super.buildComponents();

		// Control One		
		possibleFileListModel = new BasicTableModel(possibleColumns);
		possibleFileList = new JTable(possibleFileListModel);
		CSVReportFrame.checkWindowsVistaIssues(possibleFileList);
		// Single selection means getSelectedRow identifies exactly one file, whose text the
		// control loads into the text area.
		possibleFileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		possibleFileList.setToolTipText("List of possible files where the name of the catalog might be found.");

		// Control Two
		catalogsListModel = new BasicTableModel(catalogsColumns);
		catalogsList = new JTable(catalogsListModel);
		CSVReportFrame.checkWindowsVistaIssues(catalogsList);
		catalogsList.setToolTipText("List of catalogs");		
		// Single selection gives the Select buttons one catalog row to write a long name into.
		catalogsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Control Three
		longNameListModel = new BasicTableModel(nameColumns);
		longNameList = new JTable(longNameListModel);
		CSVReportFrame.checkWindowsVistaIssues(longNameList);
		// Disabling the long-name table stops direct clicks and edits, so its selection moves only
		// when the control mirrors the catalog table. Its values change only through the two
		// Select buttons.
		longNameList.setEnabled(false);
		longNameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		longNameList.setToolTipText("List of long names associated with a catalog.");

		textArea = new JTextArea();
		textArea.setColumns(50);
		textArea.setRows(20);
		textArea.setFont(new Font("Arial", Font.PLAIN, 11));
		textArea.setToolTipText("Text of the source file.");

		selectButton = new JButton("Select");
		selectButton.setToolTipText("Selects text from the source and sets the long name.");

		manualEntryText = new JTextField();
		// Thirty columns sets the field's preferred width, which FlowLayout honours in the manual
		// entry panel.
		manualEntryText.setColumns(30);
		
		manualSelectButton = new JButton("Select");
		manualSelectButton.setToolTipText("Sets the manual entry long name to the catalog name.");
	}

	/**
	 * This must be overriden to add the components.
	 */
	@Override
	protected void addComponents() {
		super.addComponents();

		int col = 0;
		int row = 0;

		// ----------------------------------
		// Create Possible File Sources Panel
		// ----------------------------------		
		JScrollPane scrollPane = new JScrollPane(possibleFileList);
		// Preferred sizes fix the starting proportions: the source list is 350 wide, the catalog
		// list 80 and the long-name list 300, all 130 tall.
		scrollPane.setPreferredSize(new Dimension(350, 130));

		JPanel possibleFileListPanel = new JPanel();
		possibleFileListPanel.setBorder(BorderFactory.createTitledBorder("Possible Sources"));
		possibleFileListPanel.setLayout(new BorderLayout());
		possibleFileListPanel.add(scrollPane, BorderLayout.CENTER);

		// ---------------------------------------
		// Create Existing Catalog Name Source One
		// ---------------------------------------		
		JScrollPane scrollPane2 = new JScrollPane(catalogsList);
		scrollPane2.setPreferredSize(new Dimension(80, 130));

		JPanel catalogListPanel = new JPanel();
		catalogListPanel.setBorder(BorderFactory.createTitledBorder("Catalogs"));
		catalogListPanel.setLayout(new BorderLayout());
		catalogListPanel.add(scrollPane2, BorderLayout.CENTER);

		// ---------------------------------------
		// Create Existing Catalog Name Source Two
		// ---------------------------------------		
		JScrollPane scrollPane3 = new JScrollPane(longNameList);
		scrollPane3.setPreferredSize(new Dimension(300, 130));

		JPanel longNameListPanel = new JPanel();
		longNameListPanel.setBorder(BorderFactory.createTitledBorder("Long Names"));
		longNameListPanel.setLayout(new BorderLayout());
		longNameListPanel.add(scrollPane3, BorderLayout.CENTER);

		// Create Select Panel
		JPanel selectPanel = new JPanel();
		selectPanel.setLayout(new BorderLayout());
		selectPanel.add(selectButton, BorderLayout.EAST);

		// ------------------------------------------------
		// Create Panel for Contents of selected file/index
		// ------------------------------------------------		
		JScrollPane scrollPane4 = new JScrollPane(textArea);
		// The contents pane is the largest area at 500 by 150, so more of the source text shows at
		// once.
		scrollPane4.setPreferredSize(new Dimension(500, 150));

		JPanel fileContentsPanel = new JPanel();
		fileContentsPanel.setBorder(BorderFactory.createTitledBorder("File Contents"));
		fileContentsPanel.setLayout(new BorderLayout());
		fileContentsPanel.add(scrollPane4, BorderLayout.CENTER);
		fileContentsPanel.add(selectPanel, BorderLayout.SOUTH);

		// -----------------------
		// Create Catalog Name Panel
		// -----------------------	
		JPanel catalogNamesPanel = new JPanel();
		catalogNamesPanel.setBorder(BorderFactory.createTitledBorder("Catalog Names"));
		catalogNamesPanel.setLayout(new GridBagLayout());
		
		
		// Manual Panel
		JPanel manualPanel = new JPanel();
		manualPanel.setBorder(BorderFactory.createTitledBorder("Manual Entry"));
		manualPanel.setLayout(new FlowLayout());
		manualPanel.add(new JLabel("Catalog Long Name"));
		manualPanel.add(manualEntryText);
		manualPanel.add(manualSelectButton);
		

		// Add components to the grid
		col = 0;
		row = 0;
		// Column 0 stacks the catalog, possible-source and long-name panels at rows 0, 1 and 2.
		// The row++ passes the current row and then advances it for the next call.
		WizardUtility.addToGridBag(catalogNamesPanel, catalogListPanel, col, row++, 1, 1, 2, 18, 1, 1, 2, 2, 2, 2);
		WizardUtility.addToGridBag(catalogNamesPanel, possibleFileListPanel, col, row++, 1, 1, 2, 18, 1, 1, 2, 2, 2, 2);
		WizardUtility.addToGridBag(catalogNamesPanel, longNameListPanel, col, row++, 1, 1, 2, 18, 1, 1, 2, 2, 2, 2);

		col = 1;
		row = 0;
		// The file contents panel goes in column 1 beside the stacked tables, and the manual entry
		// panel in column 2.
		WizardUtility.addToGridBag(catalogNamesPanel, fileContentsPanel, col, row++, 1, 3, 2, 18, 1, 1, 2, 2, 2, 2);

		col = 2;
		row = 0;
		WizardUtility.addToGridBag(catalogNamesPanel, manualPanel, col, row++, 1, 3, 2, 18, 1, 1, 2, 2, 2, 2);
		
		setLayout(new BorderLayout());
		// In NORTH the grid keeps its preferred height instead of stretching to fill the window
		// vertically.
		add(catalogNamesPanel, BorderLayout.NORTH);
	}


	public BasicTableModel getPossibleFileListModel() {
		return possibleFileListModel;
	}


	/**
	 * The setters only replace the field. The on-screen table and scroll pane keep the objects
	 * built in buildComponents, and so do the listeners the control registered on them.
	 */
	public void setPossibleFileListModel(BasicTableModel possibleFileListModel) {
		this.possibleFileListModel = possibleFileListModel;
	}


	public JTable getPossibleFileList() {
		return possibleFileList;
	}


	/**
	 * A replacement table is not put into any scroll pane, and it carries none of the control's
	 * selection listeners.
	 */
	public void setPossibleFileList(JTable possibleFileList) {
		this.possibleFileList = possibleFileList;
	}


	public BasicTableModel getCatalogsListModel() {
		return catalogsListModel;
	}


	public void setCatalogsListModel(BasicTableModel catalogsListModel) {
		this.catalogsListModel = catalogsListModel;
	}


	public JTable getCatalogsList() {
		return catalogsList;
	}


	public void setCatalogsList(JTable catalogsList) {
		this.catalogsList = catalogsList;
	}


	public BasicTableModel getLongNameListModel() {
		return longNameListModel;
	}


	public void setLongNameListModel(BasicTableModel longNameListModel) {
		this.longNameListModel = longNameListModel;
	}

	public JTable getLongNameList() {
		return longNameList;
	}


	public void setLongNameList(JTable longNameList) {
		this.longNameList = longNameList;
	}


	public JTextArea getTextArea() {
		return textArea;
	}


	public void setTextArea(JTextArea textArea) {
		this.textArea = textArea;
	}


	public JButton getSelectButton() {
		return selectButton;
	}


	public void setSelectButton(JButton selectButton) {
		this.selectButton = selectButton;
	}

	
	public JTextField getManualEntryText() {
		return manualEntryText;
	}


	public void setManualEntryText(JTextField manualEntryText) {
		this.manualEntryText = manualEntryText;
	}


	public JButton getManualSelectButton() {
		return manualSelectButton;
	}


	public void setManualSelectButton(JButton manualSelectButton) {
		this.manualSelectButton = manualSelectButton;
	}

}
