/*
 * Builds a Swing wizard step with two tabs: an editable table mapping attributes to resource
 * files, and a texture pattern workspace made of an option table, a pattern list and a texture
 * filename list with their buttons, filters and check boxes. Controls and models are created in
 * buildComponents and placed in addComponents, so buildComponents must run first or the layout
 * code would be handed null fields. The class attaches no listeners itself; other code reaches the
 * controls and table models through the public getters. Static column maps, search lists and
 * combo-box choice arrays are shared by all instances, and the mapping table's combo-box editors
 * are installed lazily when the first row is added.
 */
package net.dalmedex.icebox.catalogWizard.steps.ResourceMapStep;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;
import net.dalmedex.icebox.catalogWizard.table.BasicTableModel;
import net.dalmedex.icebox.catalogWizard.table.ComponentTable;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

/**
 * Extends AbstractStepWindow by overriding its two build hooks; each override calls super first,
 * so the base class's own components exist before this class creates or places its own.
 */
public class ResourceMapWindow extends AbstractStepWindow{

	/**
	 * Fixed serial version identifier for Java serialization of this Swing component.
	 */
	private static final long serialVersionUID = 4615022510003950448L;

	/**
	 * Headers of the attribute mapping table. setColumnBoxes and addDefaults address these columns
	 * by position (0 Attribute Name, 3 Reference ID, 4 Modifier, 6 Catalog Type, 7 Class Name), so
	 * inserting or reordering a header shifts which column receives which editor and which value.
	 */
	private static final String[] columnsList = new String[] {	"Attribute Name", "Client Abbr.", "Priority", "Reference ID", "Modifier",
																"Default Value", "Catalog Type", "Class Name", "Created", "Expired" };
	/**
	 * Choice lists for the mapping table's combo-box editors. They are static, so one assignment
	 * through the static setters serves every window. They are read only when setColumnBoxes runs,
	 * so values assigned later never reach editors that are already installed.
	 */
	private static String[] attributeNames;
	private static String[] referenceIDs;
	private static String[] modifiers;
	private static String[] catalogTypes;
	private static String[] classNames;
	
	/**
	 * Stays false until the first addDefaults or addNewRow call installs the combo-box editors.
	 * This makes setColumnBoxes run once per window instead of on every added row.
	 */
	private boolean setCB;

	/**
	 * The mapping table and its model can each be replaced independently through setters;
	 * updateMapped rebinds the table to whatever model the field holds at that moment.
	 */
	private JTable resourceTable;
	private DefaultTableModel resourceModel;

	private JButton fillDefaultsButton;
	private JButton addRowButton;
	private JButton deleteRowButton;
	private JButton clearButton;
	private JButton writeButton;
	private JButton writeUnmatchedOptionsButton;
	private JButton writeUnmatchedTextureFilenameButton;
	
	private JTextField texturePatternText;
	private JTextField extenstionPatternText;

	private JButton addTexturePatternButton;
	private JButton testTexturePatternButton;
	private JButton testAllTexturePatternButton;
	private JButton addPatternToMapTableButton;
	private JTextField patternMatchedCountText;
	private JButton removeTextureRowButton;
	/**
	 * A plain text field rather than a numeric control: it starts as the text "15", and any
	 * conversion to a number is left to the code that reads it.
	 */
	private JTextField maximumDisplayedMatchesText;
	
	private BasicTableModel texturePatternsListModel;
	private JTable texturePatternsList;
	
	public static final String TEXTURE_PATTERN_TABLE_PATTERN_COLUMN = "Pattern";
	public static final String TEXTURE_PATTERN_TABLE_EXTENSION_COLUMN = "Extension";
	public static final String TEXTURE_PATTERN_TABLE_MATCHED_COLUMN = "Matched";
	public static final String TEXTURE_PATTERN_TABLE_TEST_COLUMN = "Test";
	/**
	 * Pattern table column names in insertion order, each paired with a Boolean that is handed to
	 * BasicTableModel. Test is the fourth key, and buildComponents hard-codes index 3 when it
	 * installs that column's checkbox.
	 */
	private static LinkedHashMap<String, Boolean> texturePatternsColumns;
	
	private JButton moveTexturePatternUpButton;
	private JButton moveTexturePatternDownButton;
	private JButton removeTexturePatternButton;
	private JButton refreshOptionsListButton;
	private JButton patternMatchButton;
	private JCheckBox patternMatchByOptionNumberCheckBox;
	private JCheckBox patternMatchByDescriptionCheckBox;
	private JButton patternMatchWriteToFileButton;

	private JButton mapOneToOneButton;
	private JButton mapOneToOneFromTexturesListButton;
	
	/**
	 * Option table of the texture tab, built from the shared textureComponentColumns map. The
	 * field is package-visible and is also returned by its getter.
	 */
	ComponentTable mappedTextureComponentTable;
	
	public static final String OPTION_TABLE_CATALOG_COLUMN = "Catalog";
	public static final String OPTION_TABLE_OPTION_NUMBER_COLUMN = "Option #";
	public static final String OPTION_TABLE_OPTION_DESC_COLUMN = "Description";
	public static final String OPTION_TABLE_GENERATED_COLUMN = "Generated";
	public static final String OPTION_TABLE_FILE_FOUND_COLUMN = "File Found";
	public static final String OPTION_TABLE_MATCHED_COLUMN = "Matched";
	public static final String OPTION_TABLE_BY_PATTERN_COLUMN = "By Pattern";
	public static final String OPTION_TABLE_PATTERN_COLUMN = "Pattern";
	public static final String OPTION_TABLE_GROUP_COLUMN = "Group #";
	public static final String OPTION_TABLE_GROUP_DESC_COLUMN = "Group Description";
	/**
	 * Public, static and mutable, so every window shares it. Its insertion order sets the order of
	 * the choices in sortOptionsTableByBox. The value type varies by column (an empty String, a
	 * JComboBox or Boolean false), and ComponentTable receives it as given.
	 */
	public static LinkedHashMap<String, Object> textureComponentColumns;
	
	private JTextField textureFileLocationText;
	private JButton browseLocationButton;
	private BasicTableModel textureFilenamesListModel;
	private JTable textureFilenamesList;
	public static final String TEXTURE_FILENAME_TABLE_FILENAME_COLUMN = "Filename";
	public static final String TEXTURE_FILENAME_TABLE_PATH_COLUMN = "Path";
	public static final String TEXTURE_FILENAME_TABLE_MATCHED_COLUMN = "Matched";
	/**
	 * Three filename table columns, each mapped to false. Matched is the third key, and
	 * buildComponents hard-codes index 2 for its checkbox.
	 */
	private static LinkedHashMap<String, Boolean> textureFilenamesColumns;
	private JLabel textureFilenameCountLabel;
	private JLabel optionCountLabel;
	private JCheckBox keepExistingMatchesCheckBox;
	
	private JButton testSelectedPatternsButton;
	private JButton clearCheckedTestsButton;
	
	private JTextField searchText;
	/**
	 * Columns offered by the search combo box; Catalog and By Pattern are deliberately absent from
	 * this list.
	 */
	private static ArrayList<String> searchInList;
	private JComboBox searchInBox;
	private JButton searchButton;
	
	private JButton sortPatternsByMostMatchedButton;
	
	private JTextField searchFilenamesText;
	private JButton searchFilenamesButton;
	private JButton viewTextureImageButton;
	private JButton renameTextureButton;
	
	private JComboBox sortOptionsTableByBox;
	private JButton sortTableButton;
	private JButton moveTexturesToDirectoryButton;
	public JButton reprocessSQLButton;
	private JButton visualTextureVerifierButton;
	private JCheckBox stopAtFirstMatchCheckBox;
	private JButton clearOptionTableOfTestingButton;
	private JCheckBox testAllOptionsCheckBox;
	private JButton clearGeneratedColumnButton;
	
	private JButton autoRenameTexturesButton;
	private JCheckBox createDuplicateTexturesAsNeededCheckBox;
	
	private JCheckBox filterOptionsByCatalogCheckBox;
	private JCheckBox filterOptionsByOptionNumberCheckBox;
	private JCheckBox filterOptionsByOptionDescriptionCheckBox;
	private JCheckBox filterOptionsByGroupNumberCheckBox;
	private JCheckBox filterOptionsByGroupDescriptionCheckBox;
	private JButton filterOptions;
	private JButton batchRenameTextureButton;
	
	private JTextField removeRowsByText;
	private JButton removeRowsByButton;
	private JComboBox removeRowsByBox;
	/**
	 * Columns offered for text-based row removal: only the four option and group columns, so
	 * result columns such as Matched or Pattern cannot be chosen here.
	 */
	private static ArrayList<String> removeInList;
	
	static {
		
		// Filled once at class load, before any window is built, so buildComponents can create its
		// table models and combo boxes from these maps and lists.
		texturePatternsColumns = new LinkedHashMap<String, Boolean>();
		texturePatternsColumns.put(TEXTURE_PATTERN_TABLE_PATTERN_COLUMN, true);
		texturePatternsColumns.put(TEXTURE_PATTERN_TABLE_EXTENSION_COLUMN, true);
		texturePatternsColumns.put(TEXTURE_PATTERN_TABLE_MATCHED_COLUMN, false);
		texturePatternsColumns.put(TEXTURE_PATTERN_TABLE_TEST_COLUMN, true);
		
		textureComponentColumns = new LinkedHashMap<String, Object>();
		textureComponentColumns.put(ResourceMapWindow.OPTION_TABLE_CATALOG_COLUMN, new String());
		textureComponentColumns.put(ResourceMapWindow.OPTION_TABLE_OPTION_NUMBER_COLUMN, new String());
		textureComponentColumns.put(ResourceMapWindow.OPTION_TABLE_OPTION_DESC_COLUMN, new String());
		textureComponentColumns.put(ResourceMapWindow.OPTION_TABLE_GROUP_COLUMN, new String());
		textureComponentColumns.put(ResourceMapWindow.OPTION_TABLE_GROUP_DESC_COLUMN, new String());
		textureComponentColumns.put(ResourceMapWindow.OPTION_TABLE_FILE_FOUND_COLUMN, new String());
		// Matched, Generated and Pattern each get a JComboBox created once here, so every window's
		// option table receives the same three instances.
		textureComponentColumns.put(ResourceMapWindow.OPTION_TABLE_MATCHED_COLUMN, new JComboBox());
		textureComponentColumns.put(ResourceMapWindow.OPTION_TABLE_GENERATED_COLUMN, new JComboBox());
		// By Pattern is the only Boolean column; buildComponents finds it by header name and gives
		// it a checkbox editor and renderer.
		textureComponentColumns.put(ResourceMapWindow.OPTION_TABLE_BY_PATTERN_COLUMN, new Boolean(false));
		textureComponentColumns.put(ResourceMapWindow.OPTION_TABLE_PATTERN_COLUMN, new JComboBox());
		
		textureFilenamesColumns = new LinkedHashMap<String, Boolean>();
		textureFilenamesColumns.put(ResourceMapWindow.TEXTURE_FILENAME_TABLE_FILENAME_COLUMN, false);
		textureFilenamesColumns.put(ResourceMapWindow.TEXTURE_FILENAME_TABLE_PATH_COLUMN, false);
		textureFilenamesColumns.put(ResourceMapWindow.TEXTURE_FILENAME_TABLE_MATCHED_COLUMN, false);

		// The eight names below, in this order, become the entries of searchInBox. The box copies
		// them through toArray, so changing the list afterwards does not alter boxes that already
		// exist.
		searchInList = new ArrayList<String>();
		
		searchInList.add(OPTION_TABLE_OPTION_NUMBER_COLUMN);
		searchInList.add(OPTION_TABLE_OPTION_DESC_COLUMN);
		searchInList.add(OPTION_TABLE_GROUP_COLUMN);
		searchInList.add(OPTION_TABLE_GROUP_DESC_COLUMN);
		searchInList.add(OPTION_TABLE_GENERATED_COLUMN);
		searchInList.add(OPTION_TABLE_FILE_FOUND_COLUMN);
		searchInList.add(OPTION_TABLE_MATCHED_COLUMN);
		searchInList.add(OPTION_TABLE_PATTERN_COLUMN);
		
		removeInList = new ArrayList<String>();
		
		removeInList.add(OPTION_TABLE_OPTION_NUMBER_COLUMN);
		removeInList.add(OPTION_TABLE_OPTION_DESC_COLUMN);
		removeInList.add(OPTION_TABLE_GROUP_COLUMN);
		removeInList.add(OPTION_TABLE_GROUP_DESC_COLUMN);
	}

	/**
	 * The look and feel is applied only after the base constructor has returned.
	 */
	public ResourceMapWindow() {
		super();
		WizardUtility.setLookAndFeel();
	}
	
	/**
	 * Places both tabs and then replaces the window's layout with a BorderLayout whose centre
	 * holds only the tab pane. Every component it adds comes from buildComponents, so that method
	 * must already have run; adding a null component would throw.
	 */
	@Override
	protected void addComponents() {
		
		super.addComponents();
		
		// The texture tab is built first, although it is added as the second tab.
		JPanel resMappingPanel = createTexturePatternPanel();
		
		JPanel resMapPanel = new JPanel();
		// Y_AXIS stacks the scrolling mapping table above the row of five buttons.
		resMapPanel.setLayout(new BoxLayout(resMapPanel, BoxLayout.Y_AXIS));
		
		JPanel resButtonPanel = new JPanel();
		resButtonPanel.setLayout(new BoxLayout(resButtonPanel, BoxLayout.X_AXIS));
		resButtonPanel.add(fillDefaultsButton);
		resButtonPanel.add(addRowButton);
		resButtonPanel.add(deleteRowButton);
		resButtonPanel.add(clearButton);
		resButtonPanel.add(writeButton);
		
		// Wrapping the table in a scroll pane gives it a visible header and lets long tables
		// scroll.
		resMapPanel.add(new JScrollPane(resourceTable));
		resMapPanel.add(resButtonPanel);
		
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Attribute Mapping", null, resMapPanel, "");
		tabs.addTab("Texture Pattern Mapping", null, resMappingPanel, "");
		
		// Setting the layout here discards whatever layout the base class installed, so only the
		// tab pane remains visible in the centre.
		this.setLayout(new BorderLayout());
		this.add(tabs, BorderLayout.CENTER);
		
	}
	
	/**
	 * Creates the controls and table models that the layout methods place, after the base class
	 * builds its own. It also resets setCB to false, so if it runs again, the next added row
	 * reinstalls the combo-box editors on the newly created resourceTable.
	 */
	@Override
	protected void buildComponents() {
		
		super.buildComponents();				
		
		setCB = false;
		
		fillDefaultsButton = new JButton("Defaults");
		addRowButton = new JButton("Add Row");
		deleteRowButton = new JButton("Delete Row");
		clearButton = new JButton("Clear Table");
		writeButton = new JButton("Write");
		
		// Starts with zero rows and the ten columnsList headers; rows come from addDefaults,
		// addNewRow or other code working on the model.
		resourceModel = new DefaultTableModel(columnsList, 0);
		resourceTable = new JTable(resourceModel);
		CSVReportFrame.checkWindowsVistaIssues(resourceTable);
		
		maximumDisplayedMatchesText = new JTextField("15");
		removeTextureRowButton = new JButton("Remove Row");
		
		texturePatternText = new JTextField();
		texturePatternText.setColumns(30);
		
		extenstionPatternText = new JTextField();
		extenstionPatternText.setColumns(4);
		
		addTexturePatternButton = new JButton("Add");
		addPatternToMapTableButton = new JButton("Add Pattern to Table");
		
		texturePatternsListModel = new BasicTableModel(texturePatternsColumns);
		
		texturePatternsList = new JTable(texturePatternsListModel);
		CSVReportFrame.checkWindowsVistaIssues(texturePatternsList);

		// Index 3 is the Test column of the pattern table, provided BasicTableModel keeps the
		// map's key order. The checkbox editor toggles the value on a click, and CheckBoxRenderer
		// draws it as a checkbox.
		TableColumn tableColumn = null; 
		tableColumn = texturePatternsList.getColumnModel().getColumn(3);
		tableColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));
		tableColumn.setCellRenderer(new CheckBoxRenderer());
		
		testTexturePatternButton = new JButton("Test");
		testAllTexturePatternButton = new JButton("Test All");
		patternMatchedCountText = new JTextField("");
		patternMatchedCountText.setEditable(false);
		
		removeTexturePatternButton = new JButton("Remove");
		moveTexturePatternDownButton = new JButton("Down");
		moveTexturePatternUpButton = new JButton("Up");
		
		// Built from the shared static map, so every window's option table gets the same column
		// set and the same combo-box instances.
		mappedTextureComponentTable = new ComponentTable(ResourceMapWindow.textureComponentColumns);
		CSVReportFrame.checkWindowsVistaIssues(mappedTextureComponentTable);
		
		// By Pattern is located by header name through WizardUtility.getColumnIndexInTable rather
		// than by a fixed index, so it stays correct if textureComponentColumns is reordered.
		tableColumn = mappedTextureComponentTable.getColumnModel().getColumn(WizardUtility.getColumnIndexInTable(ResourceMapWindow.OPTION_TABLE_BY_PATTERN_COLUMN, mappedTextureComponentTable));
		tableColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));
		tableColumn.setCellRenderer(new CheckBoxRenderer());
		
		textureFileLocationText = new JTextField();
		textureFileLocationText.setColumns(30);
		
		browseLocationButton = new JButton("...");
		textureFilenamesListModel = new BasicTableModel(textureFilenamesColumns);
		
		textureFilenamesList = new JTable(textureFilenamesListModel);
		CSVReportFrame.checkWindowsVistaIssues(textureFilenamesList);
		
		// Index 2 is the Matched column, the third key of textureFilenamesColumns.
		tableColumn = textureFilenamesList.getColumnModel().getColumn(2);
		tableColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));
		tableColumn.setCellRenderer(new CheckBoxRenderer());
		
		refreshOptionsListButton = new JButton("Refresh Options");
		patternMatchButton = new JButton("Match");
		
		patternMatchByDescriptionCheckBox = new JCheckBox("Use Description");
		patternMatchByOptionNumberCheckBox = new JCheckBox("Use Number");
		
		patternMatchWriteToFileButton = new JButton("Save Matches");
		writeUnmatchedOptionsButton = new JButton("Save Unmatched Options");
		writeUnmatchedTextureFilenameButton = new JButton("Save Texture Analysis");
		textureFilenameCountLabel = new JLabel("Texture count: ");
		optionCountLabel = new JLabel("Option count: ");
		// Initial states: Keep Existing Matches, Ignore Option after first match and Create
		// duplicate textures start checked; Use Number, Use Description and Test all Options start
		// unchecked.
		keepExistingMatchesCheckBox = new JCheckBox("Keep Existing Matches");
		keepExistingMatchesCheckBox.setSelected(true);
		
		mapOneToOneButton = new JButton("Map 1-1 From Match");
		// Tooltips on the two 1-1 mapping buttons describe which selection each one reads from.
		mapOneToOneButton.setToolTipText("Takes the Matched column value of the selected row and creates a one to one pattern mapping.");
		mapOneToOneFromTexturesListButton = new JButton("Map 1-1 From List");
		mapOneToOneFromTexturesListButton.setToolTipText("Takes the selected texture in the Textures List and maps it to the selected option.");
		clearCheckedTestsButton = new JButton("Clear Selected");
		testSelectedPatternsButton = new JButton("Test Selected");
		
		searchButton = new JButton("Search");
		// Lists the eight searchInList names, copied at this moment.
		searchInBox = new JComboBox(searchInList.toArray());
		searchText = new JTextField("");
		searchText.setColumns(20);
		
		sortPatternsByMostMatchedButton = new JButton("Sort Patterns");
		
		searchFilenamesText = new JTextField("");
		searchFilenamesText.setColumns(20);
		searchFilenamesButton = new JButton("Search");
		viewTextureImageButton = new JButton("View");
		renameTextureButton = new JButton("Rename");
		
		// The sort choices are all ten option table headers, in the insertion order of
		// textureComponentColumns.
		sortOptionsTableByBox = new JComboBox(textureComponentColumns.keySet().toArray());
		sortTableButton = new JButton("Sort");
		
		moveTexturesToDirectoryButton = new JButton("Move Textures");
		moveTexturesToDirectoryButton.setToolTipText("Move all textures to a single directory.");
		
		reprocessSQLButton = new JButton("Reprocess");
		visualTextureVerifierButton = new JButton("Visual Verifier");
		
		stopAtFirstMatchCheckBox = new JCheckBox("Ignore Option after first match");
		stopAtFirstMatchCheckBox.setSelected(true);
		
		clearOptionTableOfTestingButton = new JButton("Clear Table");
		testAllOptionsCheckBox = new JCheckBox("Test all Options");
		clearGeneratedColumnButton = new JButton("Clear Generated");
		
		autoRenameTexturesButton = new JButton("Autorename");
		createDuplicateTexturesAsNeededCheckBox = new JCheckBox("Create duplicate textures as needed");
		createDuplicateTexturesAsNeededCheckBox.setSelected(true);
		
		// Filter defaults: Catalog, ON and OD start checked, while GN and GD start unchecked.
		filterOptionsByCatalogCheckBox = new JCheckBox("Catalog");
		filterOptionsByCatalogCheckBox.setSelected(true);
		
		filterOptionsByOptionNumberCheckBox = new JCheckBox("ON");
		filterOptionsByOptionNumberCheckBox.setSelected(true);
		filterOptionsByOptionDescriptionCheckBox = new JCheckBox("OD");
		filterOptionsByOptionDescriptionCheckBox.setSelected(true);
		filterOptionsByGroupNumberCheckBox = new JCheckBox("GN");
		filterOptionsByGroupDescriptionCheckBox = new JCheckBox("GD");
		filterOptions = new JButton("Filter");
		
		removeRowsByText = new JTextField();
		removeRowsByText.setColumns(10);
		removeRowsByButton = new JButton("Remove Rows");
		// Offers only the four removeInList columns.
		removeRowsByBox = new JComboBox(removeInList.toArray());
		
		batchRenameTextureButton = new JButton("Batch Rename");
	}
	
	/**
	 * Assembles the texture tab as a BorderLayout. The option table scrolls in the centre.
	 * Refresh, filter, row-removal and search controls sit in the north. A south strip uses a
	 * FlowLayout to hold the action, pattern and texture panels side by side. Only panels and
	 * plain labels are created here; every button, field, check box and table comes from
	 * buildComponents.
	 */
	private JPanel createTexturePatternPanel() {
		
		ArrayList<JComponent> filterList = new ArrayList<JComponent>();
		
		JPanel filterPanel = new JPanel();
		filterPanel.setBorder(BorderFactory.createTitledBorder("Filter"));
		filterPanel.setLayout(new FlowLayout());
		filterPanel.add(filterOptionsByCatalogCheckBox);
		filterPanel.add(filterOptionsByOptionNumberCheckBox);
		filterPanel.add(filterOptionsByOptionDescriptionCheckBox);
		filterPanel.add(filterOptionsByGroupNumberCheckBox);
		filterPanel.add(filterOptionsByGroupDescriptionCheckBox);
		filterPanel.add(filterOptions);
		
		JPanel removeRowsPanel = new JPanel();
		removeRowsPanel.setBorder(BorderFactory.createTitledBorder("Remove Rows Containing Text"));
		removeRowsPanel.setLayout(new FlowLayout());
		removeRowsPanel.add(removeRowsByText);
		removeRowsPanel.add(new JLabel("in"));
		removeRowsPanel.add(removeRowsByBox);
		removeRowsPanel.add(removeRowsByButton);
		
		JPanel filterAndRemovePanel = new JPanel();
		// GridLayout(1, 2) gives the filter panel and the row-removal panel equal halves of a
		// single row.
		filterAndRemovePanel.setLayout(new GridLayout(1, 2, 2, 2));
		filterAndRemovePanel.add(filterPanel);
		filterAndRemovePanel.add(removeRowsPanel);
		
		JPanel mainTexturePanel = new JPanel();
		mainTexturePanel.setBorder(BorderFactory.createTitledBorder("Texture Pattern Mapping"));
		mainTexturePanel.setLayout(new BorderLayout());
		
		JPanel sortPanel = new JPanel();
		sortPanel.setBorder(BorderFactory.createTitledBorder("Sort"));
		sortPanel.setLayout(new FlowLayout());
		sortPanel.add(sortOptionsTableByBox);
		sortPanel.add(sortTableButton);
		
		JPanel searchPanel = new JPanel();
		searchPanel.setBorder(BorderFactory.createTitledBorder("Search"));
		searchPanel.setLayout(new FlowLayout());
		searchPanel.add(searchText);
		searchPanel.add(searchInBox);
		searchPanel.add(searchButton);
		
		JPanel optionsTopPanel = new JPanel();
		// One row of two equal cells: Refresh Options and Remove Row.
		optionsTopPanel.setLayout(new GridLayout(1, 2, 2, 2));
		optionsTopPanel.add(refreshOptionsListButton);
		optionsTopPanel.add(removeTextureRowButton);
		
		JPanel optionsPanel = new JPanel();
		// FlowLayout lines these three groups up left to right and wraps them onto another line
		// when the window is too narrow.
		optionsPanel.setLayout(new FlowLayout());
		optionsPanel.add(optionsTopPanel);
		optionsPanel.add(filterAndRemovePanel);
		optionsPanel.add(searchPanel);
		
		JPanel addOptionsPanel = new JPanel();
		addOptionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));
		// With 0 rows and 1 column, GridLayout adds a row for each component, so these four
		// controls stack in a single column.
		addOptionsPanel.setLayout(new GridLayout(0, 1, 2, 2));
		addOptionsPanel.add(moveTexturesToDirectoryButton);
		addOptionsPanel.add(visualTextureVerifierButton);
		addOptionsPanel.add(stopAtFirstMatchCheckBox);
		addOptionsPanel.add(createDuplicateTexturesAsNeededCheckBox);
		
		JPanel maxDisplayedTexturesPanel = new JPanel();
		maxDisplayedTexturesPanel.setLayout(new FlowLayout());
		maxDisplayedTexturesPanel.add(new JLabel("Max Displayed Matches"));
		maxDisplayedTexturesPanel.add(maximumDisplayedMatchesText);
		
		JPanel matchPanel = new JPanel();
		matchPanel.setLayout(new GridBagLayout());
		matchPanel.setBorder(BorderFactory.createTitledBorder("Match"));
		
		ArrayList<JComponent> matchList = new ArrayList<JComponent>();
		matchList.add(maxDisplayedTexturesPanel);
		matchList.add(patternMatchByOptionNumberCheckBox);
		matchList.add(patternMatchByDescriptionCheckBox);
		matchList.add(keepExistingMatchesCheckBox);
		matchList.add(patternMatchButton);
		// The five match controls are placed in a grid bag through
		// WizardUtility.addtoGridBagLayout, centred and filled in both directions.
		WizardUtility.addtoGridBagLayout(matchPanel, 1, matchList, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
		
		JPanel saveOptionsPanel = new JPanel();
		saveOptionsPanel.setLayout(new GridLayout(0, 1, 2, 2));
		saveOptionsPanel.setBorder(BorderFactory.createTitledBorder("Save Options"));
		saveOptionsPanel.add(writeUnmatchedOptionsButton);
		saveOptionsPanel.add(writeUnmatchedTextureFilenameButton);
		saveOptionsPanel.add(patternMatchWriteToFileButton);
		
		JPanel countPanel = new JPanel();
		countPanel.setLayout(new GridBagLayout());
		countPanel.setBorder(BorderFactory.createTitledBorder("Counts"));
		ArrayList<JComponent> countsList = new ArrayList<JComponent>();
		countsList.add(textureFilenameCountLabel);
		countsList.add(optionCountLabel);
		// The two count labels are anchored WEST so their text lines up on the left edge.
		WizardUtility.addtoGridBagLayout(countPanel, 1, countsList, GridBagConstraints.WEST);
		
		JPanel actionPanel = new JPanel();
		actionPanel.setLayout(new GridBagLayout());
		
		ArrayList<JComponent> gridList = new ArrayList<JComponent>();
		gridList.add(matchPanel);
		gridList.add(saveOptionsPanel);
		gridList.add(addOptionsPanel);
		gridList.add(countPanel);
		
		WizardUtility.addtoGridBagLayout(actionPanel, 2, gridList, GridBagConstraints.CENTER);

		JPanel optionPanel = new JPanel();
		optionPanel.setBorder(BorderFactory.createTitledBorder("Options"));
		optionPanel.setLayout(new BorderLayout());
		// Placing actionPanel in the NORTH region keeps it at its preferred height instead of
		// stretching it over the whole options panel.
		optionPanel.add(actionPanel, BorderLayout.NORTH);

		JPanel patternPanel = new JPanel();
		patternPanel.setLayout(new FlowLayout());
		patternPanel.add(new JLabel("Pattern"));
		patternPanel.add(texturePatternText);
		patternPanel.add(extenstionPatternText);
		patternPanel.add(addTexturePatternButton);
		
		JPanel patternButtonsPanel = new JPanel();
		// With 0 rows and 3 columns, the eleven buttons fill rows of three: four rows, with two
		// buttons in the last one.
		patternButtonsPanel.setLayout(new GridLayout(0, 3, 2, 2));
		patternButtonsPanel.add(testTexturePatternButton);
		patternButtonsPanel.add(testSelectedPatternsButton);
		patternButtonsPanel.add(testAllTexturePatternButton);
		patternButtonsPanel.add(mapOneToOneButton);
		patternButtonsPanel.add(mapOneToOneFromTexturesListButton);
		patternButtonsPanel.add(clearCheckedTestsButton);
		patternButtonsPanel.add(removeTexturePatternButton);
		patternButtonsPanel.add(addPatternToMapTableButton);
		patternButtonsPanel.add(sortPatternsByMostMatchedButton);
		patternButtonsPanel.add(clearOptionTableOfTestingButton);
		patternButtonsPanel.add(clearGeneratedColumnButton);
		
		JPanel patternResultsPanel = new JPanel();
		patternResultsPanel.setLayout(new BorderLayout());
		patternResultsPanel.add(patternButtonsPanel, BorderLayout.NORTH);
		// The read-only matched-count field sits below the pattern buttons.
		patternResultsPanel.add(patternMatchedCountText, BorderLayout.SOUTH);
		
		JScrollPane patternsScrollPane = new JScrollPane(texturePatternsList);
		// The surrounding strip is a FlowLayout, which gives each child its preferred size, so
		// this 200 by 200 preference sets the visible area of the pattern list.
		patternsScrollPane.setPreferredSize(new Dimension(200, 200));
		JPanel patternsPanel = new JPanel();
		patternsPanel.setBorder(BorderFactory.createTitledBorder("Patterns"));
		patternsPanel.setLayout(new BorderLayout());
		patternsPanel.add(patternPanel, BorderLayout.NORTH);
		patternsPanel.add(patternsScrollPane, BorderLayout.CENTER);
		patternsPanel.add(patternResultsPanel, BorderLayout.SOUTH);
		
		JPanel textureSearchPanel = new JPanel();
		textureSearchPanel.setBorder(BorderFactory.createTitledBorder("Search Texture Filenames"));
		textureSearchPanel.setLayout(new FlowLayout());
		textureSearchPanel.add(searchFilenamesText);
		textureSearchPanel.add(searchFilenamesButton);
		
		JPanel textureLocationPanel = new JPanel();
		textureLocationPanel.setLayout(new FlowLayout());
		textureLocationPanel.setBorder(BorderFactory.createTitledBorder("Textures Location"));
		textureLocationPanel.add(textureFileLocationText);
		textureLocationPanel.add(browseLocationButton);
		
		JPanel textureButtonsPanel = new JPanel();
		// When rows is non-zero, GridLayout derives the column count from the number of
		// components. Four buttons give (4 + 2 - 1) / 2 = 2 columns, so the 3 passed here has no
		// effect and the buttons form a 2 by 2 grid.
		textureButtonsPanel.setLayout(new GridLayout(2, 3, 2, 2));
		textureButtonsPanel.add(viewTextureImageButton);
		textureButtonsPanel.add(renameTextureButton);
		textureButtonsPanel.add(autoRenameTexturesButton);
		textureButtonsPanel.add(batchRenameTextureButton);
		
		JScrollPane textureFilenamesListScrollPane = new JScrollPane(textureFilenamesList);
		// The vertical bar is always shown, so the list width does not jump once the filenames
		// exceed the visible rows.
		textureFilenamesListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		textureFilenamesListScrollPane.setPreferredSize(new Dimension(200, 200));
		
		JPanel mapPatternsPanel = new JPanel();
		mapPatternsPanel.setBorder(BorderFactory.createTitledBorder("Pattern Mapping"));
		JPanel texturePanel = new JPanel();
		texturePanel.setLayout(new BoxLayout(texturePanel, BoxLayout.Y_AXIS));
		texturePanel.setBorder(BorderFactory.createTitledBorder("Textures"));
		texturePanel.add(textureLocationPanel);
		texturePanel.add(textureSearchPanel);
		texturePanel.add(textureFilenamesListScrollPane);
		texturePanel.add(textureButtonsPanel);
		
		mapPatternsPanel.setLayout(new FlowLayout());
		
		mapPatternsPanel.add(optionPanel);
		mapPatternsPanel.add(patternsPanel);
		mapPatternsPanel.add(texturePanel);
		
		mainTexturePanel.add(optionsPanel, BorderLayout.NORTH);
		
		// The option table scrolls in the centre region, which takes whatever space the north and
		// south parts leave.
		JScrollPane tableScrollPane = new JScrollPane(mappedTextureComponentTable);
		mainTexturePanel.add(tableScrollPane, BorderLayout.CENTER);
		mainTexturePanel.add(mapPatternsPanel, BorderLayout.SOUTH);
		
		return mainTexturePanel;
	}
	
	
	
	/**
	 * These accessors hand the controls to other code. A setter only replaces the field; it does
	 * not move the new component into the layout, so the old component stays on screen.
	 */
	public JButton getMapOneToOneButton() {
		return mapOneToOneButton;
	}

	public void setMapOneToOneButton(JButton mapOneToOneButton) {
		this.mapOneToOneButton = mapOneToOneButton;
	}

	public JButton getWriteButton() {
		return writeButton;
	}

	public void setWriteButton(JButton writeButton) {
		this.writeButton = writeButton;
	}

	/**
	 * getMapsTable and getResourceTable return the same field, and getMapsModel and
	 * getResourceModel likewise return the same model.
	 */
	public JTable getMapsTable() {
		return resourceTable;
	}
	public void setMapsTable(JTable maps) {
		resourceTable = maps;
	}
	public DefaultTableModel getMapsModel() {
		return resourceModel;
	}
	/**
	 * Replacing the model does not change what resourceTable shows until updateMapped, or some
	 * other setModel call, binds the new model.
	 */
	public void setMapsModel(DefaultTableModel m) {
		resourceModel = m;
	}
	/**
	 * Empties the model that resourceModel currently refers to, through WizardUtility.clearTable;
	 * setCB is left as it is.
	 */
	public void resetMapsModel(){
		WizardUtility.clearTable(resourceModel);
	}
	
	/**
	 * Appends seven preset mapping rows, each filling all ten columns in columnsList order, then
	 * queues a rebind. For the first row that means Attribute Name ASE_File, the client
	 * abbreviation, Priority 1, Reference ID PN, Modifier %.ase, an empty Default Value, Catalog
	 * Type part, a mapper class name, the catalog create date and an empty Expired. Calling it
	 * twice appends the seven rows again, since nothing checks for duplicates.
	 */
	public void addDefaults() {
		
		// Editors are installed before the first row is added. This reads the static choice
		// arrays, so those must already be set through the static setters.
		if (!setCB) {
			setColumnBoxes();
			setCB = true;
		}
		Object[] row;
		
		// Registry.getClient() is queried twice per row, once for the abbreviation and once for
		// the catalog create date.
		row = new Object[] { "ASE_File", Registry.getClient().getAbbreviation(), "1", "PN", "%.ase", "", "part", "net.dalmedex.icebox.attribute.mappers.DefaultResourceMapper", Registry.getClient().getCatalogCreateDate(), "" };
		resourceModel.addRow(row);
		
		row = new Object[] { "SVG_File", Registry.getClient().getAbbreviation(), "1", "PN", "%.svg", "", "part", "net.dalmedex.icebox.attribute.mappers.DefaultResourceMapper", Registry.getClient().getCatalogCreateDate(), "" };
		resourceModel.addRow(row);
		
		row = new Object[] { "CAD_File", Registry.getClient().getAbbreviation(), "1", "%Asset_2D%", "%.dwg", "", "part", "net.dalmedex.icebox.attribute.mappers.DefaultResourceMapper", Registry.getClient().getCatalogCreateDate(), "" };
		resourceModel.addRow(row);
		
		// Unlike the part rows, Finish_Texture_File uses Reference ID ON, Catalog Type finish and
		// a different mapper class.
		row = new Object[] { "Finish_Texture_File", Registry.getClient().getAbbreviation(), "1", "ON", "%.jpg", "", "finish", "net.dalmedex.icebox.attribute.mappers.AllsteelResourceMapper", Registry.getClient().getCatalogCreateDate(), "" };
		resourceModel.addRow(row);
		
		row = new Object[] { "Option_Large_Icon_File", Registry.getClient().getAbbreviation(), "1", "%Asset_3D%", "%-Large.png", "", "part", "net.dalmedex.icebox.attribute.mappers.DefaultResourceMapper", Registry.getClient().getCatalogCreateDate(), "" };
		resourceModel.addRow(row);
		
		row = new Object[] { "Option_Small_Icon_File", Registry.getClient().getAbbreviation(), "1", "%Asset_3D%", "%-Small.png", "", "part", "net.dalmedex.icebox.attribute.mappers.DefaultResourceMapper", Registry.getClient().getCatalogCreateDate(), "" };
		resourceModel.addRow(row);
		
		// This row's Modifier is a comma-separated list of bracketed entries rather than a %
		// pattern, and it names its own mapper class.
		row = new Object[] { "Undecided_Material", Registry.getClient().getAbbreviation(), "1", "ON", "[TBA:TBA],[~:UND],[Und:UND],[UND:UND],[~~:DEM]", "", "finish", "net.dalmedex.icebox.attribute.mappers.UndecidedResourceMapper", Registry.getClient().getCatalogCreateDate(), "" };
		resourceModel.addRow(row);			
		// Only addDefaults queues updateMapped; addNewRow relies on the model's own row-insert
		// event to refresh the table.
		updateMapped();
	}
	
	/**
	 * Appends one row holding the client abbreviation in column 1 and empty strings in the other
	 * six of its seven values. DefaultTableModel pads a short row to the column count, so Class
	 * Name, Created and Expired start as null rather than empty strings.
	 */
	public void addNewRow() {
		
		if (!setCB) {
			setColumnBoxes();
			setCB = true;
		}	
		Object[] row;
		row = new Object[] { "", Registry.getClient().getAbbreviation(), "", "", "", "", "" };
		resourceModel.addRow(row);
	}
	
	/**
	 * Installs a combo-box editor on five columns by fixed index: 0 gets attribute names, 3
	 * reference IDs, 4 modifiers, 6 catalog types and 7 class names. Each editor receives a new
	 * JComboBox built from the array as it is at this moment. Columns 1, 2, 5, 8 and 9 keep the
	 * table's default text editor.
	 */
	public void setColumnBoxes() {
		setComboBoxColumn(attributeNames, 0);
		setComboBoxColumn(referenceIDs, 3);
		setComboBoxColumn(modifiers, 4);
		setComboBoxColumn(catalogTypes, 6);
		setComboBoxColumn(classNames, 7);
	}
	
	/**
	 * Sets the editor of column col on the current resourceTable only; a table swapped in later
	 * through a setter does not inherit it.
	 */
	public void setComboBoxColumn(String[] items, int col) {
		resourceTable.getColumnModel().getColumn(col).setCellEditor(new ResourceComboBoxEditor(items));	
	}
	
	/**
	 * Defers the rebinding of resourceTable to resourceModel to the Swing event thread, so a
	 * caller on another thread does not touch the table directly, and the rebind runs after the
	 * current event completes. Declaring it final keeps subclasses from overriding it.
	 */
	public final void updateMapped(){
		SwingUtilities.invokeLater(new Runnable() {
			  public void run() {
			    resourceTable.setModel(resourceModel);
			  }
			});
	}
	
	/**
	 * Wraps a non-editable JComboBox over the given items, so editing a cell offers only those
	 * values and commits the chosen item.
	 */
	private class ResourceComboBoxEditor extends DefaultCellEditor {
		public ResourceComboBoxEditor(String[] items) {
			super(new JComboBox(items));
		}
	}
	
	/**
	 * Static accessors for the shared choice arrays. A new value affects all windows, but only
	 * through editors installed after the assignment.
	 */
	public static String[] getAttributeNames() {
		return attributeNames;
	}
	public static void setAttributeNames(String[] attributes) {
		attributeNames = attributes;
	}
	public static String[] getReferenceIDs() {
		return referenceIDs;
	}
	public static void setReferenceIDs(String[] referenceIDs) {
		ResourceMapWindow.referenceIDs = referenceIDs;
	}
	public static String[] getModifiers() {
		return modifiers;
	}
	public static void setModifiers(String[] modifiers) {
		ResourceMapWindow.modifiers = modifiers;
	}
	public static String[] getCatalogTypes() {
		return catalogTypes;
	}
	public static void setCatalogTypes(String[] catalogTypes) {
		ResourceMapWindow.catalogTypes = catalogTypes;
	}
	public JTable getResourceTable() {
		return resourceTable;
	}
	public void setResourceTable(JTable resourceTable) {
		this.resourceTable = resourceTable;
	}
	public DefaultTableModel getResourceModel() {
		return resourceModel;
	}
	public void setResourceModel(DefaultTableModel resourceModel) {
		this.resourceModel = resourceModel;
	}
	public JButton getFillDefaultsButton() {
		return fillDefaultsButton;
	}
	public void setFillDefaultsButton(JButton fillDefaultsButton) {
		this.fillDefaultsButton = fillDefaultsButton;
	}
	public JButton getAddRowButton() {
		return addRowButton;
	}
	public void setAddRowButton(JButton addRowButton) {
		this.addRowButton = addRowButton;
	}
	public static String[] getClassNames() {
		return classNames;
	}
	public static void setClassNames(String[] classNames) {
		ResourceMapWindow.classNames = classNames;
	}
	public JButton getDeleteRowButton() {
		return deleteRowButton;
	}
	public void setDeleteRowButton(JButton deleteRowButton) {
		this.deleteRowButton = deleteRowButton;
	}
	public JButton getClearButton() {
		return clearButton;
	}
	public void setClearButton(JButton clearButton) {
		this.clearButton = clearButton;
	}

	public JTextField getTexturePatternText() {
		return texturePatternText;
	}

	public void setTexturePatternText(JTextField texturePatternText) {
		this.texturePatternText = texturePatternText;
	}

	public JButton getAddTexturePatternButton() {
		return addTexturePatternButton;
	}

	public void setAddTexturePatternButton(JButton texturePatternButton) {
		this.addTexturePatternButton = texturePatternButton;
	}

	public JButton getMoveTexturePatternUpButton() {
		return moveTexturePatternUpButton;
	}

	public void setMoveTexturePatternUpButton(JButton moveTexturePatternUpButton) {
		this.moveTexturePatternUpButton = moveTexturePatternUpButton;
	}

	public JButton getMoveTexturePatternDownButton() {
		return moveTexturePatternDownButton;
	}

	public void setMoveTexturePatternDownButton(JButton moveTexturePatternDownButton) {
		this.moveTexturePatternDownButton = moveTexturePatternDownButton;
	}

	public JButton getRemoveTexturePatternButton() {
		return removeTexturePatternButton;
	}

	public void setRemoveTexturePatternButton(JButton removeTexturePatternButton) {
		this.removeTexturePatternButton = removeTexturePatternButton;
	}

	public JTextField getTextureFileLocationText() {
		return textureFileLocationText;
	}

	public void setTextureFileLocationText(JTextField textureFileLocationText) {
		this.textureFileLocationText = textureFileLocationText;
	}

	public JButton getBrowseLocationButton() {
		return browseLocationButton;
	}

	public void setBrowseLocationButton(JButton browseLocationButton) {
		this.browseLocationButton = browseLocationButton;
	}

	public BasicTableModel getTextureFilenamesListModel() {
		return textureFilenamesListModel;
	}

	public void setTextureFilenamesListModel(
			BasicTableModel textureFilenamesListModel) {
		this.textureFilenamesListModel = textureFilenamesListModel;
	}

	public JTable getTextureFilenamesList() {
		return textureFilenamesList;
	}

	public void setTextureFilenamesList(JTable textureFilenamesList) {
		this.textureFilenamesList = textureFilenamesList;
	}

	public JButton getRefreshOptionsListButton() {
		return refreshOptionsListButton;
	}

	public void setRefreshOptionsListButton(JButton refreshOptionsListButton) {
		this.refreshOptionsListButton = refreshOptionsListButton;
	}

	public ComponentTable getMappedTextureComponentTable() {
		return mappedTextureComponentTable;
	}

	public void setMappedTextureComponentTable(
			ComponentTable mappedTextureComponentTable) {
		this.mappedTextureComponentTable = mappedTextureComponentTable;
	}

	public JButton getPatternMatchButton() {
		return patternMatchButton;
	}

	public void setPatternMatchButton(JButton patternMatchButton) {
		this.patternMatchButton = patternMatchButton;
	}

	public JCheckBox getPatternMatchByOptionNumberCheckBox() {
		return patternMatchByOptionNumberCheckBox;
	}

	public void setPatternMatchByOptionNumberCheckBox(
			JCheckBox patternMatchByOptionNumberCheckBox) {
		this.patternMatchByOptionNumberCheckBox = patternMatchByOptionNumberCheckBox;
	}

	public JCheckBox getPatternMatchByDescriptionCheckBox() {
		return patternMatchByDescriptionCheckBox;
	}

	public void setPatternMatchByDescriptionCheckBox(
			JCheckBox patternMatchByDescriptionCheckBox) {
		this.patternMatchByDescriptionCheckBox = patternMatchByDescriptionCheckBox;
	}

	public JButton getPatternMatchWriteToFileButton() {
		return patternMatchWriteToFileButton;
	}

	public void setPatternMatchWriteToFileButton(
			JButton patternMatchWriteToFileButton) {
		this.patternMatchWriteToFileButton = patternMatchWriteToFileButton;
	}

	public JButton getTestTexturePatternButton() {
		return testTexturePatternButton;
	}

	public void setTestTexturePatternButton(JButton testTexturePatternButton) {
		this.testTexturePatternButton = testTexturePatternButton;
	}

	public JTextField getPatternMatchedCountText() {
		return patternMatchedCountText;
	}

	public void setPatternMatchedCountText(JTextField patternMatchedCountText) {
		this.patternMatchedCountText = patternMatchedCountText;
	}

	public BasicTableModel getTexturePatternsListModel() {
		return texturePatternsListModel;
	}

	public void setTexturePatternsListModel(
			BasicTableModel texturePatternsListModel) {
		this.texturePatternsListModel = texturePatternsListModel;
	}

	public JTable getTexturePatternsList() {
		return texturePatternsList;
	}

	public void setTexturePatternsList(JTable texturePatternsList) {
		this.texturePatternsList = texturePatternsList;
	}

	public JButton getTestAllTexturePatternButton() {
		return testAllTexturePatternButton;
	}

	public void setTestAllTexturePatternButton(JButton testAllTexturePatternButton) {
		this.testAllTexturePatternButton = testAllTexturePatternButton;
	}

	public JTextField getExtenstionPatternText() {
		return extenstionPatternText;
	}

	public void setExtenstionPatternText(JTextField extenstionPatternText) {
		this.extenstionPatternText = extenstionPatternText;
	}

	public JButton getAddPatternToMapTableButton() {
		return addPatternToMapTableButton;
	}

	public void setAddPatternToMapTableButton(JButton addPatternToMapTableButton) {
		this.addPatternToMapTableButton = addPatternToMapTableButton;
	}

	/**
	 * Accessor pair for writeUnmatchedOptionsButton, the Save Unmatched Options button.
	 */
	public JButton getWriteUnmatchedOptionsDBButton() {
		return writeUnmatchedOptionsButton;
	}

	public void setWriteUnmatchedOptionsDBButton(
			JButton writeUnmatchedOptionsDBButton) {
		this.writeUnmatchedOptionsButton = writeUnmatchedOptionsDBButton;
	}

	public JButton getRemoveTextureRowButton() {
		return removeTextureRowButton;
	}

	public void setRemoveTextureRowButton(JButton removeTextureRowButton) {
		this.removeTextureRowButton = removeTextureRowButton;
	}

	public JTextField getMaximumDisplayedMatchesText() {
		return maximumDisplayedMatchesText;
	}

	public void setMaximumDisplayedMatchesText(
			JTextField maximumDisplayedMatchesText) {
		this.maximumDisplayedMatchesText = maximumDisplayedMatchesText;
	}

	public JLabel getTextureFilenameCountLabel() {
		return textureFilenameCountLabel;
	}

	public void setTextureFilenameCountLabel(JLabel textureFilenameCountLabel) {
		this.textureFilenameCountLabel = textureFilenameCountLabel;
	}

	public JLabel getOptionCountLabel() {
		return optionCountLabel;
	}

	public void setOptionCountLabel(JLabel optionCountLabel) {
		this.optionCountLabel = optionCountLabel;
	}

	public JCheckBox getKeepExistingMatchesCheckBox() {
		return keepExistingMatchesCheckBox;
	}

	public void setKeepExistingMatchesCheckBox(
			JCheckBox keepExistingMatchesCheckBox) {
		this.keepExistingMatchesCheckBox = keepExistingMatchesCheckBox;
	}

	public JButton getWriteUnmatchedTextureFilenameButton() {
		return writeUnmatchedTextureFilenameButton;
	}

	public void setWriteUnmatchedTextureFilenameButton(
			JButton writeUnmatchedTextureFilenameButton) {
		this.writeUnmatchedTextureFilenameButton = writeUnmatchedTextureFilenameButton;
	}

	public JButton getTestSelectedPatternsButton() {
		return testSelectedPatternsButton;
	}

	public void setTestSelectedPatternsButton(JButton testSelectedPatternsButton) {
		this.testSelectedPatternsButton = testSelectedPatternsButton;
	}

	public JButton getClearCheckedTestsButton() {
		return clearCheckedTestsButton;
	}

	public void setClearCheckedTestsButton(JButton clearCheckedTestsButton) {
		this.clearCheckedTestsButton = clearCheckedTestsButton;
	}

	public JTextField getSearchText() {
		return searchText;
	}

	public void setSearchText(JTextField searchText) {
		this.searchText = searchText;
	}

	public JComboBox getSearchInBox() {
		return searchInBox;
	}

	public void setSearchInBox(JComboBox searchInBox) {
		this.searchInBox = searchInBox;
	}

	public JButton getSearchButton() {
		return searchButton;
	}

	public void setSearchButton(JButton searchButton) {
		this.searchButton = searchButton;
	}

	public JButton getSortPatternsByMostMatchedButton() {
		return sortPatternsByMostMatchedButton;
	}

	public void setSortPatternsByMostMatchedButton(
			JButton sortPatternsByMostMatchedButton) {
		this.sortPatternsByMostMatchedButton = sortPatternsByMostMatchedButton;
	}

	public JTextField getSearchFilenamesText() {
		return searchFilenamesText;
	}

	public void setSearchFilenamesText(JTextField searchFilenamesText) {
		this.searchFilenamesText = searchFilenamesText;
	}

	public JButton getSearchFilenamesButton() {
		return searchFilenamesButton;
	}

	public void setSearchFilenamesButton(JButton searchFilenamesButton) {
		this.searchFilenamesButton = searchFilenamesButton;
	}

	public JButton getViewTextureImageButton() {
		return viewTextureImageButton;
	}

	public void setViewTextureImageButton(JButton viewTextureImageButton) {
		this.viewTextureImageButton = viewTextureImageButton;
	}

	public JButton getRenameTextureButton() {
		return renameTextureButton;
	}

	public void setRenameTextureButton(JButton renameTextureButton) {
		this.renameTextureButton = renameTextureButton;
	}

	public JComboBox getSortOptionsTableByBox() {
		return sortOptionsTableByBox;
	}

	public void setSortOptionsTableByBox(JComboBox sortOptionsTableByBox) {
		this.sortOptionsTableByBox = sortOptionsTableByBox;
	}

	public JButton getSortTableButton() {
		return sortTableButton;
	}

	public void setSortTableButton(JButton sortTableButton) {
		this.sortTableButton = sortTableButton;
	}

	public JButton getMoveTexturesToDirectoryButton() {
		return moveTexturesToDirectoryButton;
	}

	public void setMoveTexturesToDirectoryButton(
			JButton moveTexturesToDirectoryButton) {
		this.moveTexturesToDirectoryButton = moveTexturesToDirectoryButton;
	}

	public JButton getVisualTextureVerifierButton() {
		return visualTextureVerifierButton;
	}

	public void setVisualTextureVerifierButton(JButton visualTextureVerifierButton) {
		this.visualTextureVerifierButton = visualTextureVerifierButton;
	}

	public JCheckBox getStopAtFirstMatchCheckBox() {
		return stopAtFirstMatchCheckBox;
	}

	public void setStopAtFirstMatchCheckBox(JCheckBox stopAtFirstMatchCheckBox) {
		this.stopAtFirstMatchCheckBox = stopAtFirstMatchCheckBox;
	}

	public JButton getClearOptionTableOfTestingButton() {
		return clearOptionTableOfTestingButton;
	}

	public void setClearOptionTableOfTestingButton(
			JButton clearOptionTableOfTestingButton) {
		this.clearOptionTableOfTestingButton = clearOptionTableOfTestingButton;
	}

	public JButton getReprocessSQLButton() {
		return reprocessSQLButton;
	}

	public void setReprocessSQLButton(JButton reprocessSQLButton) {
		this.reprocessSQLButton = reprocessSQLButton;
	}

	public JCheckBox getTestAllOptionsCheckBox() {
		return testAllOptionsCheckBox;
	}

	public void setTestAllOptionsCheckBox(JCheckBox testAllOptionsCheckBox) {
		this.testAllOptionsCheckBox = testAllOptionsCheckBox;
	}

	public JButton getClearGeneratedColumnButton() {
		return clearGeneratedColumnButton;
	}

	public void setClearGeneratedColumnButton(JButton clearGeneratedColumnButton) {
		this.clearGeneratedColumnButton = clearGeneratedColumnButton;
	}

	public JButton getAutoRenameTexturesButton() {
		return autoRenameTexturesButton;
	}

	public void setAutoRenameTexturesButton(JButton autoRenameTexturesButton) {
		this.autoRenameTexturesButton = autoRenameTexturesButton;
	}

	public JCheckBox getCreateDuplicateTexturesAsNeededCheckBox() {
		return createDuplicateTexturesAsNeededCheckBox;
	}

	public void setCreateDuplicateTexturesAsNeededCheckBox(
			JCheckBox createDuplicateTexturesAsNeededCheckBox) {
		this.createDuplicateTexturesAsNeededCheckBox = createDuplicateTexturesAsNeededCheckBox;
	}

	public JCheckBox getFilterOptionsByCatalogCheckBox() {
		return filterOptionsByCatalogCheckBox;
	}

	public void setFilterOptionsByCatalogCheckBox(
			JCheckBox filterOptionsByCatalogCheckBox) {
		this.filterOptionsByCatalogCheckBox = filterOptionsByCatalogCheckBox;
	}

	public JCheckBox getFilterOptionsByOptionNumberCheckBox() {
		return filterOptionsByOptionNumberCheckBox;
	}

	public void setFilterOptionsByOptionNumberCheckBox(
			JCheckBox filterOptionsByOptionNumberCheckBox) {
		this.filterOptionsByOptionNumberCheckBox = filterOptionsByOptionNumberCheckBox;
	}

	public JCheckBox getFilterOptionsByOptionDescriptionCheckBox() {
		return filterOptionsByOptionDescriptionCheckBox;
	}

	public void setFilterOptionsByOptionDescriptionCheckBox(
			JCheckBox filterOptionsByOptionDescriptionCheckBox) {
		this.filterOptionsByOptionDescriptionCheckBox = filterOptionsByOptionDescriptionCheckBox;
	}

	public JCheckBox getFilterOptionsByGroupNumberCheckBox() {
		return filterOptionsByGroupNumberCheckBox;
	}

	public void setFilterOptionsByGroupNumberCheckBox(
			JCheckBox filterOptionsByGroupNumberCheckBox) {
		this.filterOptionsByGroupNumberCheckBox = filterOptionsByGroupNumberCheckBox;
	}

	public JCheckBox getFilterOptionsByGroupDescriptionCheckBox() {
		return filterOptionsByGroupDescriptionCheckBox;
	}

	public void setFilterOptionsByGroupDescriptionCheckBox(
			JCheckBox filterOptionsByGroupDescriptionCheckBox) {
		this.filterOptionsByGroupDescriptionCheckBox = filterOptionsByGroupDescriptionCheckBox;
	}

	public JButton getFilterOptions() {
		return filterOptions;
	}

	public void setFilterOptions(JButton filterOptions) {
		this.filterOptions = filterOptions;
	}

	public JTextField getRemoveRowsByText() {
		return removeRowsByText;
	}

	public void setRemoveRowsByText(JTextField removeRowsByText) {
		this.removeRowsByText = removeRowsByText;
	}

	public JButton getRemoveRowsByButton() {
		return removeRowsByButton;
	}

	public void setRemoveRowsByButton(JButton removeRowsByButton) {
		this.removeRowsByButton = removeRowsByButton;
	}

	public JComboBox getRemoveRowsByBox() {
		return removeRowsByBox;
	}

	public void setRemoveRowsByBox(JComboBox removeRowsByBox) {
		this.removeRowsByBox = removeRowsByBox;
	}

	public JButton getBatchRenameTextureButton() {
		return batchRenameTextureButton;
	}

	public void setBatchRenameTextureButton(JButton batchRenameTextureButton) {
		this.batchRenameTextureButton = batchRenameTextureButton;
	}
	
	public JButton getMapOneToOneFromTexturesListButton() {
		return mapOneToOneFromTexturesListButton;
	}

	public void setMapOneToOneFromTexturesListButton(
			JButton mapOneToOneFromTexturesListButton) {
		this.mapOneToOneFromTexturesListButton = mapOneToOneFromTexturesListButton;
	}

	/**
	 * Draws Boolean cells by returning this one checkbox for every cell and reconfiguring it on
	 * each call, so no component is allocated per cell. Being an inner class, each instance is
	 * tied to a window.
	 */
	public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {
		
        /**
         * Needs no setup, because all state is applied per cell in getTableCellRendererComponent.
         */
        public CheckBoxRenderer() {
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        	
            // Uses the table background even for selected rows, so this column does not show the
            // selection highlight.
            setBackground(table.getBackground());
            // A null value shows as unchecked. Any non-null value must be a Boolean, because the
            // cast throws ClassCastException otherwise.
            setSelected((value != null && ((Boolean)value).booleanValue()));
            return this;
        }
    }
}
