/*
 * Builds a Swing settings panel for a product-list parsing step and pre-fills its fields with
 * default values. The panel has a catalog source table at the top, a SIF area with product tag
 * codes, option tag codes and an editable ignored-tag list, and an XRef area with separator,
 * index, regex-removal and placeholder settings. It ends with an overwrite check box and a
 * verifier button. The constructor creates the components first and then nests them into titled
 * sub-panels. No listeners or parsing logic live here, so other code reads the user's settings and
 * attaches button behavior through the getter and setter pairs.
 */
package net.dalmedex.icebox.catalogWizard.steps.productListStep;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

/**
 * A plain JPanel subclass whose state is entirely its child components.
 */
public class ProductParsePanel extends JPanel {

	/**
	 * JPanel is Serializable, so a fixed serialVersionUID keeps serialized forms compatible
	 * between builds as long as this value is unchanged.
	 */
	private static final long serialVersionUID = -829489922118253839L;

	// Sub Component Declarations
	
	// SDB reliant boxes
	private JTextField productNumberBox;
	/**
	 * The sixteen tag fields, from productNumberBox down to optionRequiredTypeBox, each start with
	 * a two-character code set in buildComponents, and the user may overwrite any of them.
	 */
	private JTextField productDescBox;
	private JTextField productPrice1Box;
	private JTextField productPrice2Box;
	private JTextField productPrice3Box;
	private JTextField productWeightBox;
	private JTextField categoryBox;
	private JTextField finishTypeBox;
	private JTextField finishGroupBox;
	private JTextField finishDescBox;
	private JTextField optionNumberBox;
	private JTextField optionDescBox;
	private JTextField optionPrice1Box;
	private JTextField optionPrice2Box;
	private JTextField optionPrice3Box;
	private JTextField optionRequiredTypeBox;	
	
	// Ignored Tags
	private DefaultListModel ignoredTagsModel;
	/**
	 * The list displays ignoredTagsModel, so anything added to or removed from the model appears
	 * in the list at once.
	 */
	private JList ignoredTagsList;
	private JTextField ignoredTagText;
	/**
	 * The add and remove buttons get no listeners in this class, so the code that fetches them
	 * through the getters must wire their behavior.
	 */
	private JButton addIgnoreButton;
	private JButton removeIgnoreButton;
	
	// XRef
	private static final String[] xrefSeparatorList = {
		"Spaces", "Tabs", "Newlines", "Commas"
	};

	/**
	 * Seeded from xrefSeparatorList and made editable in buildComponents, so its selected item may
	 * be one of the four names or any text the user types.
	 */
	private JComboBox xrefSeparatorBox;
	private JButton xrefTestButton;
	
	/**
	 * Starts empty; nothing in this class fills it, so it shows only what other code places in it.
	 */
	private DefaultListModel xrefSeparatedListModel;
	private JList xrefSeparatedList;
	
	/**
	 * One-based labels, while JComboBox.setSelectedIndex is zero-based, so index 0 shows "1" and
	 * index 9 shows "10".
	 */
	private static final String[] indexList = {
		"1", "2", "3", "4", "5","6", "7", "8", "9", "10"
	};
	/**
	 * The three index combos share indexList but keep separate selections, with defaults "2" for
	 * the 2D symbol, "3" for the 3D symbol and "1" for the product number.
	 */
	private JComboBox xref2DSymbolIndexBox;
	private JComboBox xref3DSymbolIndexBox;
	private JComboBox xrefPartNumberIndexBox;
	
	/**
	 * Empty at start and shown under the "Found" title, so their contents come from other code.
	 */
	private JTextField xref2DSymbolText;
	private JTextField xref3DSymbolText;
	private JTextField xrefPartNumberText;

	/**
	 * Empty by default and shown under the "Regex Remove Text" title, with one field each for
	 * product number, 2D symbol and 3D symbol.
	 */
	private JTextField xrefPartNumberRemoveText;
	private JTextField xref2DSymbolRemoveText;
	private JTextField xref3DSymbolRemoveText;
	
	/**
	 * Defaults to "----" and sits alone under the "No Associated Model Value" title.
	 */
	private JTextField ignoredXRefValueText;
	
	
	// bottom boxes
	private JCheckBox overwriteSDBCheckBox;
	/**
	 * Placed beside the overwrite check box in the bottom strip, and it has no listener here.
	 */
	private JButton sdbVerifierButton;
	
	// top boxes
	private JComboBox catalogBox;
	
	// Top Table
	private static final String[] sourceColumnsList = {
		"Catalog", "Product Source", "Product Desc. Source", "Option Source"
	};
	
	/**
	 * Created with the four sourceColumnsList headers and zero rows, so catalog rows must be added
	 * by other code through getSourceTableModel.
	 */
	private DefaultTableModel sourceTableModel;
	/**
	 * Views sourceTableModel and is wrapped in the scroll pane that makes up the "Catalogs"
	 * section.
	 */
	private JTable sourceTable;
	

	/**
	 * buildComponents must run before addComponents because layout adds the fields by reference,
	 * and adding a still-null field to a Swing container throws a NullPointerException.
	 */
	public ProductParsePanel(){
		buildComponents();
		addComponents();
	}
	
	/**
	 * Only creates and configures components and assigns them to fields, without placing anything
	 * on screen, so every default value shown to the user is set here.
	 */
	private void buildComponents(){
		
		overwriteSDBCheckBox = new JCheckBox("Overwrite SDB");
		// Makes the unchecked default explicit, so the overwrite option is off until the user
		// ticks it.
		overwriteSDBCheckBox.setSelected(false);
		
		// SIF
		//product tags
		productNumberBox = new JTextField("PN");
		// Four columns sets the preferred width of a two-character tag field, so FlowLayout and
		// GridBagLayout parents keep these boxes narrow.
		productNumberBox.setColumns(4);
		
		productDescBox = new JTextField("PD");
		productDescBox.setColumns(4);
		
		optionNumberBox = new JTextField("ON");
		optionNumberBox.setColumns(4);
		
		catalogBox = new JComboBox();
		
		// Passing the column-name array with a row count of 0 gives a four-column table with no
		// rows.
		sourceTableModel = new DefaultTableModel(sourceColumnsList,0);
		sourceTable = new JTable(sourceTableModel);
		CSVReportFrame.checkWindowsVistaIssues(sourceTable);
		
		// With false, the table's height follows its rows, so an empty table does not stretch
		// across the 100-pixel-high scroll pane.
		sourceTable.setFillsViewportHeight(false);
		
		productPrice1Box = new JTextField("P1");
		productPrice1Box.setColumns(4);
		
		productPrice2Box = new JTextField("P2");
		productPrice2Box.setColumns(4);
		
		productPrice3Box = new JTextField("P3");
		productPrice3Box.setColumns(4);
		
		productWeightBox = new JTextField("WT");
		productWeightBox.setColumns(4);
		
		categoryBox = new JTextField("SL");
		categoryBox.setColumns(4);
		
		finishTypeBox = new JTextField("G0");
		finishTypeBox.setColumns(4);
		
		// option tags
		finishGroupBox = new JTextField("PO");
		finishGroupBox.setColumns(4);

		finishDescBox = new JTextField("OG");
		finishDescBox.setColumns(4);
		
		// option tags
		optionDescBox = new JTextField("OD");
		optionDescBox.setColumns(4);
		
		optionPrice1Box = new JTextField("O1");
		optionPrice1Box.setColumns(4);
		
		optionPrice2Box = new JTextField("O2");
		optionPrice2Box.setColumns(4);
		
		optionPrice3Box = new JTextField("O3");
		optionPrice3Box.setColumns(4);
		
		// ignored tags
		ignoredTagsModel = new DefaultListModel();
		ignoredTagsList = new JList(ignoredTagsModel);
		// Two visible rows matches the two seeded entries, so both defaults show without scrolling
		// while the scroll pane added later handles more.
		ignoredTagsList.setVisibleRowCount(2);
		
		// "XX" and "CR" are the default ignored tags, and the model keeps them in insertion order.
		ignoredTagsModel.addElement("XX");
		ignoredTagsModel.addElement("CR");
		
		// Starts empty so the user types a new tag here before pressing Add.
		ignoredTagText = new JTextField("");
		addIgnoreButton = new JButton("Add");
		removeIgnoreButton = new JButton("Remove");
		
		optionRequiredTypeBox = new JTextField("SO");
		optionRequiredTypeBox.setColumns(4);
		
		// XRef Panel
		xrefSeparatorBox = new JComboBox(xrefSeparatorList);
		// Editable, so the user can enter a custom separator when none of the four named choices
		// fits.
		xrefSeparatorBox.setEditable(true);
		xrefTestButton = new JButton("Test");
		
		xrefSeparatedListModel = new DefaultListModel();
		xrefSeparatedList = new JList(xrefSeparatedListModel);
		
		xref2DSymbolIndexBox = new JComboBox(indexList);
		// Zero-based index 1 selects the label "2", the second entry of indexList.
		xref2DSymbolIndexBox.setSelectedIndex(1);
		
		xref3DSymbolIndexBox = new JComboBox(indexList);
		// Zero-based index 2 selects the label "3".
		xref3DSymbolIndexBox.setSelectedIndex(2);
		
		// No selection call is made, so the combo keeps its first item, "1", as built from a
		// non-empty array.
		xrefPartNumberIndexBox = new JComboBox(indexList);
		
		// Ten columns, wider than the tag boxes, gives room for longer found values.
		xref2DSymbolText = new JTextField();
		xref2DSymbolText.setColumns(10);
		
		xref3DSymbolText = new JTextField();
		xref3DSymbolText.setColumns(10);
		
		xrefPartNumberText = new JTextField();
		xrefPartNumberText.setColumns(10);
		
		xrefPartNumberRemoveText = new JTextField("");
		xrefPartNumberRemoveText.setColumns(10);
		
		xref2DSymbolRemoveText = new JTextField("");
		xref2DSymbolRemoveText.setColumns(10);
		
		xref3DSymbolRemoveText = new JTextField("");
		xref3DSymbolRemoveText.setColumns(10);

		// Starts with "----" and not empty, so that default is what a reader of this field gets
		// when the user leaves it unchanged.
		ignoredXRefValueText = new JTextField("----");
		ignoredXRefValueText.setColumns(10);
		
		sdbVerifierButton = new JButton("SDB Verifier");
	}
	
	/**
	 * Builds the nested panel tree from the fields created in buildComponents and installs it as
	 * this panel's only child, so calling it twice would place the same components into new panels
	 * again.
	 */
	private void addComponents(){
		
		/*--- Top Panel ---*/
		JScrollPane sourcePane = new JScrollPane(sourceTable);
		// The preferred size of 600 by 100 pixels sets the catalog area's height, because it sits
		// in a NORTH slot that uses preferred height.
		sourcePane.setPreferredSize(new Dimension(600,100));
		
		JPanel catalogPanel = new JPanel();
		catalogPanel.setLayout(new BorderLayout());
		catalogPanel.setBorder(BorderFactory.createTitledBorder("Catalogs"));
		// CENTER lets the scroll pane take the whole titled panel.
		catalogPanel.add(sourcePane,BorderLayout.CENTER);
		
		JPanel descSourcePanel = new JPanel();
		descSourcePanel.setLayout(new FlowLayout());
		descSourcePanel.add(new JLabel("Product Desc Source"));
		descSourcePanel.add(productDescBox);
		
		
		JPanel optionSourcePanel = new JPanel();
		optionSourcePanel.setLayout(new FlowLayout());
		optionSourcePanel.add(optionNumberBox);
		
		/*--- SIFPanel ---*/		
		
		// Product Panel
		JPanel productTagsPanel = new JPanel();
		// Each tag group gets a titled border plus a GridBagLayout that is filled by
		// WizardUtility.addtoGridBagLayout.
		productTagsPanel.setBorder(BorderFactory.createTitledBorder("Product Tags"));
		productTagsPanel.setLayout(new GridBagLayout());
		
		// Built as alternating label and field entries, so each field must be added right after
		// its label and in the order wanted on screen.
		ArrayList<JComponent> productTagComponents = new ArrayList<JComponent>();
		productTagComponents.add(new JLabel("Number"));
		productTagComponents.add(productNumberBox);
		
		productTagComponents.add(new JLabel("Description"));
		productTagComponents.add(productDescBox);
		
		productTagComponents.add(new JLabel("Price 1"));
		productTagComponents.add(productPrice1Box);
		
		productTagComponents.add(new JLabel("Price 2"));
		productTagComponents.add(productPrice2Box);
		
		productTagComponents.add(new JLabel("Price 3"));
		productTagComponents.add(productPrice3Box);
		
		productTagComponents.add(new JLabel("Weight"));
		productTagComponents.add(productWeightBox);
		
		productTagComponents.add(new JLabel("Finish"));
		productTagComponents.add(finishTypeBox);
		
		productTagComponents.add(new JLabel("Category"));
		productTagComponents.add(categoryBox);
		
		// The same helper call, with 2 and a label/field list, is repeated for the option, index,
		// found and remove panels.
		WizardUtility.addtoGridBagLayout(productTagsPanel,2,productTagComponents);
		
		// Option Panel
		JPanel optionTagsPanel = new JPanel();
		optionTagsPanel.setBorder(BorderFactory.createTitledBorder("Option Tags"));
		optionTagsPanel.setLayout(new GridBagLayout());
		
		// The option group follows the same label-then-field pairing as the product group, ending
		// with the "Required Type" field.
		ArrayList<JComponent> optionTagComponents = new ArrayList<JComponent>();
		optionTagComponents.add(new JLabel("Finish Group"));
		optionTagComponents.add(finishGroupBox);
		
		optionTagComponents.add(new JLabel("Finish Description"));
		optionTagComponents.add(finishDescBox);
		
		optionTagComponents.add(new JLabel("Number"));
		optionTagComponents.add(optionNumberBox);
		
		optionTagComponents.add(new JLabel("Description"));
		optionTagComponents.add(optionDescBox);
		
		optionTagComponents.add(new JLabel("Price 1"));
		optionTagComponents.add(optionPrice1Box);
		
		optionTagComponents.add(new JLabel("Price 2"));
		optionTagComponents.add(optionPrice2Box);
		
		optionTagComponents.add(new JLabel("Price 3"));
		optionTagComponents.add(optionPrice3Box);
		
		optionTagComponents.add(new JLabel("Required Type"));
		optionTagComponents.add(optionRequiredTypeBox);
		
		WizardUtility.addtoGridBagLayout(optionTagsPanel, 2, optionTagComponents);
		
		// Ignored Tag Entry
		JPanel ignoreButtonsPanel = new JPanel();
		// A 1 by 2 GridLayout with 2-pixel gaps makes the Add and Remove buttons equal in size.
		ignoreButtonsPanel.setLayout(new GridLayout(1,2,2,2));
		ignoreButtonsPanel.add(addIgnoreButton);
		ignoreButtonsPanel.add(removeIgnoreButton);
		
		JPanel ignoredTagEntryPanel = new JPanel();
		ignoredTagEntryPanel.setLayout(new BorderLayout());
		// NORTH stretches the text field across the full width, and EAST puts the button pair on
		// the right below it.
		ignoredTagEntryPanel.add(ignoredTagText,BorderLayout.NORTH);
		ignoredTagEntryPanel.add(ignoreButtonsPanel,BorderLayout.EAST);
		
		// Ignored Panel
		JPanel ignoredTagsPanel = new JPanel();
		ignoredTagsPanel.setBorder(BorderFactory.createTitledBorder("Ignored Tags"));
		ignoredTagsPanel.setLayout(new BorderLayout());
		// The list's scroll pane is in CENTER, so it takes any spare height, while the entry
		// controls stay above it.
		ignoredTagsPanel.add(new JScrollPane(ignoredTagsList),BorderLayout.CENTER);
		ignoredTagsPanel.add(ignoredTagEntryPanel,BorderLayout.NORTH);
		
		// Side by Side Panels
		JPanel sifPanel = new JPanel();
		sifPanel.setBorder(BorderFactory.createTitledBorder("SIF"));
		// FlowLayout sets the product, option and ignored-tag panels side by side at their
		// preferred sizes, wrapping to a new row when the SIF half is too narrow.
		sifPanel.setLayout(new FlowLayout());
		
		sifPanel.add(productTagsPanel);
		sifPanel.add(optionTagsPanel);
		sifPanel.add(ignoredTagsPanel);
		
		/*--- XRef Panel ---*/		
		
		// Separator controls
		JPanel xrefSeparatorPanel = new JPanel();
		// Label, separator combo and Test button sit in one row at the top of the XRef area.
		xrefSeparatorPanel.setLayout(new FlowLayout());
		xrefSeparatorPanel.add(new JLabel("Separator"));
		xrefSeparatorPanel.add(xrefSeparatorBox);
		xrefSeparatorPanel.add(xrefTestButton);
		
		// Indexes
		JPanel indexesPanel = new JPanel();
		// Index choices get the same titled GridBagLayout handling as the tag groups.
		indexesPanel.setLayout(new GridBagLayout());
		indexesPanel.setBorder(BorderFactory.createTitledBorder("Indexes"));
		
		ArrayList<JComponent> indexComponents = new ArrayList<JComponent>();
		indexComponents.add(new JLabel("Product Number"));
		indexComponents.add(xrefPartNumberIndexBox);
		
		indexComponents.add(new JLabel("2D Symbol"));
		indexComponents.add(xref2DSymbolIndexBox);
		
		indexComponents.add(new JLabel("3D Symbol"));
		indexComponents.add(xref3DSymbolIndexBox);
		
		WizardUtility.addtoGridBagLayout(indexesPanel, 2, indexComponents);
		
		JPanel foundPanel = new JPanel();
		// The "Found" values are laid out as label/field pairs and placed in the XRef area's EAST
		// slot.
		foundPanel.setBorder(BorderFactory.createTitledBorder("Found"));
		foundPanel.setLayout(new GridBagLayout());
		
		ArrayList<JComponent> foundComponents = new ArrayList<JComponent>();
		foundComponents.add(new JLabel("Product Number"));
		foundComponents.add(xrefPartNumberText);
		
		foundComponents.add(new JLabel("2D Symbol"));
		foundComponents.add(xref2DSymbolText);
		
		foundComponents.add(new JLabel("3D Symbol"));
		foundComponents.add(xref3DSymbolText);
		
		WizardUtility.addtoGridBagLayout(foundPanel, 2, foundComponents);
		
		// Regex remove text
		JPanel removeTextPanel = new JPanel();
		// Regex removal fields share the row order of the index panel: product number, 2D symbol,
		// then 3D symbol.
		removeTextPanel.setBorder(BorderFactory.createTitledBorder("Regex Remove Text"));
		removeTextPanel.setLayout(new GridBagLayout());
		
		ArrayList<JComponent> removeComponents = new ArrayList<JComponent>();
		removeComponents.add(new JLabel("Product Number"));
		removeComponents.add(xrefPartNumberRemoveText);
		
		removeComponents.add(new JLabel("2D Symbol"));
		removeComponents.add(xref2DSymbolRemoveText);
		
		removeComponents.add(new JLabel("3D Symbol"));
		removeComponents.add(xref3DSymbolRemoveText);
	
		WizardUtility.addtoGridBagLayout(removeTextPanel,2, removeComponents);
		
		// No associated model value
		JPanel noModelValuePanel = new JPanel();
		// A single field under a title, using FlowLayout so the field keeps its ten-column
		// preferred width.
		noModelValuePanel.setBorder(BorderFactory.createTitledBorder("No Associated Model Value"));
		noModelValuePanel.setLayout(new FlowLayout());
		noModelValuePanel.add(ignoredXRefValueText);

		// Side by Side Panels for Bottom of XRef Panel
		JPanel xrefLowerPanel = new JPanel();
		// Indexes, regex removal and the placeholder value sit side by side along the bottom of
		// the XRef area.
		xrefLowerPanel.setLayout(new FlowLayout());
		
		xrefLowerPanel.add(indexesPanel);
		xrefLowerPanel.add(removeTextPanel);
		xrefLowerPanel.add(noModelValuePanel);
		
		JPanel xrefPanel = new JPanel();
		xrefPanel.setBorder(BorderFactory.createTitledBorder("XRef"));
		xrefPanel.setLayout(new BorderLayout());
		
		// In this BorderLayout the separator row keeps its preferred height in NORTH, the found
		// panel its preferred width in EAST and the lower row its preferred height in SOUTH.
		xrefPanel.add(xrefSeparatorPanel,BorderLayout.NORTH);
		// The separated-value list goes in CENTER, so it gets whatever space is left after the
		// other three slots.
		xrefPanel.add(new JScrollPane(xrefSeparatedList),BorderLayout.CENTER);
		xrefPanel.add(foundPanel,BorderLayout.EAST);
		xrefPanel.add(xrefLowerPanel,BorderLayout.SOUTH);
		
		// Settings Panel
		JPanel settingsPanel = new JPanel();
		settingsPanel.setBorder(BorderFactory.createTitledBorder("Settings"));
		// A 1 by 2 GridLayout gives the SIF and XRef halves equal widths regardless of their
		// contents.
		settingsPanel.setLayout(new GridLayout(1,2,2,2));
		
		settingsPanel.add(sifPanel);
		settingsPanel.add(xrefPanel);
		
		// Bottom Controls
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		
		// The check box and verifier button form the bottom strip, in that order from left to
		// right.
		buttonPanel.add(overwriteSDBCheckBox);
		buttonPanel.add(sdbVerifierButton);
		
		// Add Both Panels
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		
		// Placed in NORTH so the settings keep their preferred height, while the empty CENTER of
		// centerPanel absorbs extra vertical space.
		centerPanel.add(settingsPanel,BorderLayout.NORTH);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		
		// Catalogs go on top, settings in the middle and controls at the bottom, with only the
		// middle slot growing on resize.
		mainPanel.add(catalogPanel,BorderLayout.NORTH);
		mainPanel.add(centerPanel,BorderLayout.CENTER);
		
		mainPanel.add(buttonPanel,BorderLayout.SOUTH);
		
		// This panel holds a single child, mainPanel, in CENTER, so the whole tree resizes with
		// this panel.
		this.setLayout(new BorderLayout());
		this.add(mainPanel,BorderLayout.CENTER);
		
	}

	// Getters and Setters
	
	
	public DefaultTableModel getSourceTableModel() {
		return sourceTableModel;
	}

	/**
	 * Setters only swap the reference kept in the field; the component already placed by
	 * addComponents stays on screen, and the new one is not added anywhere.
	 */
	public void setSourceTableModel(DefaultTableModel sourceTableModel) {
		this.sourceTableModel = sourceTableModel;
	}


	public JTable getSourceTable() {
		return sourceTable;
	}


	/**
	 * The scroll pane built in addComponents still holds the earlier table, so getSourceTable
	 * returns the new reference while the user sees the old one.
	 */
	public void setSourceTable(JTable sourceTable) {
		this.sourceTable = sourceTable;
	}



	/**
	 * Returns the same field as getProductNumberBox, so both getter names reach the "PN" box.
	 */
	public JTextField getProductSourceBox() {
		return productNumberBox;
	}



	/**
	 * Assigns the same field as setProductNumberBox.
	 */
	public void setProductSourceBox(JTextField productNumberBox) {
		this.productNumberBox = productNumberBox;
	}



	/**
	 * Returns the same field as getOptionNumberBox, the box that starts with "ON".
	 */
	public JTextField getOptionSourceBox() {
		return optionNumberBox;
	}



	/**
	 * Assigns the same field as setOptionNumberBox.
	 */
	public void setOptionSourceBox(JTextField optionNumberBox) {
		this.optionNumberBox = optionNumberBox;
	}



	/**
	 * Returns the combo created in buildComponents with no items, so any catalog entries come from
	 * the caller.
	 */
	public JComboBox getCatalogBox() {
		return catalogBox;
	}


	public void setCatalogBox(JComboBox catalogBox) {
		this.catalogBox = catalogBox;
	}


	public JTextField getProductDescBox() {
		return productDescBox;
	}


	public void setProductDescBox(JTextField productDescBox) {
		this.productDescBox = productDescBox;
	}


	public JTextField getProductNumberBox() {
		return productNumberBox;
	}


	public void setProductNumberBox(JTextField productNumberBox) {
		this.productNumberBox = productNumberBox;
	}


	public JTextField getProductPrice1Box() {
		return productPrice1Box;
	}


	public void setProductPrice1Box(JTextField productPrice1Box) {
		this.productPrice1Box = productPrice1Box;
	}


	public JTextField getProductPrice2Box() {
		return productPrice2Box;
	}


	public void setProductPrice2Box(JTextField productPrice2Box) {
		this.productPrice2Box = productPrice2Box;
	}


	public JTextField getProductPrice3Box() {
		return productPrice3Box;
	}


	public void setProductPrice3Box(JTextField productPrice3Box) {
		this.productPrice3Box = productPrice3Box;
	}


	public JTextField getProductWeightBox() {
		return productWeightBox;
	}


	public void setProductWeightBox(JTextField productWeightBox) {
		this.productWeightBox = productWeightBox;
	}


	public JTextField getCategoryBox() {
		return categoryBox;
	}

	public void setCategoryBox(JTextField categoryBox) {
		this.categoryBox = categoryBox;
	}

	public JTextField getFinishTypeBox() {
		return finishTypeBox;
	}

	public void setFinishTypeBox(JTextField finishTypeBox) {
		this.finishTypeBox = finishTypeBox;
	}

	public JTextField getOptionNumberBox() {
		return optionNumberBox;
	}

	public void setOptionNumberBox(JTextField optionNumberBox) {
		this.optionNumberBox = optionNumberBox;
	}

	public JTextField getOptionDescBox() {
		return optionDescBox;
	}

	public void setOptionDescBox(JTextField optionDescBox) {
		this.optionDescBox = optionDescBox;
	}

	public JTextField getOptionPrice1Box() {
		return optionPrice1Box;
	}

	public void setOptionPrice1Box(JTextField optionPrice1Box) {
		this.optionPrice1Box = optionPrice1Box;
	}

	public JTextField getOptionPrice2Box() {
		return optionPrice2Box;
	}

	public void setOptionPrice2Box(JTextField optionPrice2Box) {
		this.optionPrice2Box = optionPrice2Box;
	}

	public JTextField getOptionPrice3Box() {
		return optionPrice3Box;
	}

	public void setOptionPrice3Box(JTextField optionPrice3Box) {
		this.optionPrice3Box = optionPrice3Box;
	}

	/**
	 * Returns the list whose model is also reachable through getIgnoredTagsModel.
	 */
	public JList getIgnoredTagsList() {
		return ignoredTagsList;
	}

	public void setIgnoredTagsList(JList ignoredTagsList) {
		this.ignoredTagsList = ignoredTagsList;
	}

	public JButton getAddIgnoreButton() {
		return addIgnoreButton;
	}

	public void setAddIgnoreButton(JButton addIgnoreButton) {
		this.addIgnoreButton = addIgnoreButton;
	}

	public JButton getRemoveIgnoreButton() {
		return removeIgnoreButton;
	}

	public void setRemoveIgnoreButton(JButton removeIgnoreButton) {
		this.removeIgnoreButton = removeIgnoreButton;
	}

	public JTextField getFinishGroupBox() {
		return finishGroupBox;
	}

	public void setFinishGroupBox(JTextField finishGroupBox) {
		this.finishGroupBox = finishGroupBox;
	}

	public JTextField getFinishDescBox() {
		return finishDescBox;
	}

	public void setFinishDescBox(JTextField finishDescBox) {
		this.finishDescBox = finishDescBox;
	}

	/**
	 * Adding to this model, for example with the text from getIgnoredTagText, updates the
	 * displayed list directly.
	 */
	public DefaultListModel getIgnoredTagsModel() {
		return ignoredTagsModel;
	}

	/**
	 * Replacing the field does not call setModel on ignoredTagsList, so the list keeps showing the
	 * earlier model.
	 */
	public void setIgnoredTagsModel(DefaultListModel ignoredTagsModel) {
		this.ignoredTagsModel = ignoredTagsModel;
	}

	public JTextField getIgnoredTagText() {
		return ignoredTagText;
	}

	public void setIgnoredTagText(JTextField ignoredTagText) {
		this.ignoredTagText = ignoredTagText;
	}

	public JTextField getOptionRequiredTypeBox() {
		return optionRequiredTypeBox;
	}

	public void setOptionRequiredTypeBox(JTextField optionRequiredTypeBox) {
		this.optionRequiredTypeBox = optionRequiredTypeBox;
	}

	/**
	 * getSelectedItem on this editable combo may return typed text as well as one of the four
	 * separator names.
	 */
	public JComboBox getXrefSeparatorBox() {
		return xrefSeparatorBox;
	}

	public void setXrefSeparatorBox(JComboBox xrefSeparatorBox) {
		this.xrefSeparatorBox = xrefSeparatorBox;
	}

	public JButton getXrefTestButton() {
		return xrefTestButton;
	}

	public void setXrefTestButton(JButton xrefTestButton) {
		this.xrefTestButton = xrefTestButton;
	}

	public DefaultListModel getXrefSeparatedListModel() {
		return xrefSeparatedListModel;
	}

	/**
	 * The JList keeps its original model, so values added to a replacement model set here are not
	 * displayed.
	 */
	public void setXrefSeparatedListModel(DefaultListModel xrefSeparatedListModel) {
		this.xrefSeparatedListModel = xrefSeparatedListModel;
	}

	public JList getXrefSeparatedList() {
		return xrefSeparatedList;
	}

	public void setXrefSeparatedList(JList xrefSeparatedList) {
		this.xrefSeparatedList = xrefSeparatedList;
	}

	/**
	 * The selected item is a one-based label string such as "2", while getSelectedIndex gives the
	 * zero-based position.
	 */
	public JComboBox getXref2DSymbolIndexBox() {
		return xref2DSymbolIndexBox;
	}

	public void setXref2DSymbolIndexBox(JComboBox xref2DSymbolIndexBox) {
		this.xref2DSymbolIndexBox = xref2DSymbolIndexBox;
	}

	public JComboBox getXrefPartNumberIndexBox() {
		return xrefPartNumberIndexBox;
	}

	public void setXrefPartNumberIndexBox(JComboBox xrefPartNumberIndexBox) {
		this.xrefPartNumberIndexBox = xrefPartNumberIndexBox;
	}

	/**
	 * Returns the 2D symbol "Found" field, the same object as getXref2DSymbolText.
	 */
	public JTextField getXrefSymbolText() {
		return xref2DSymbolText;
	}

	/**
	 * Assigns the same field as setXref2DSymbolText.
	 */
	public void setXrefSymbolText(JTextField xref2DSymbolText) {
		this.xref2DSymbolText = xref2DSymbolText;
	}

	public JTextField getXrefPartNumberText() {
		return xrefPartNumberText;
	}

	public void setXrefPartNumberText(JTextField xrefPartNumberText) {
		this.xrefPartNumberText = xrefPartNumberText;
	}

	public JComboBox getXref3DSymbolIndexBox() {
		return xref3DSymbolIndexBox;
	}

	public void setXref3DSymbolIndexBox(JComboBox xref3DSymbolIndexBox) {
		this.xref3DSymbolIndexBox = xref3DSymbolIndexBox;
	}

	public JTextField getXref2DSymbolText() {
		return xref2DSymbolText;
	}

	public void setXref2DSymbolText(JTextField xref2DSymbolText) {
		this.xref2DSymbolText = xref2DSymbolText;
	}

	public JTextField getXref3DSymbolText() {
		return xref3DSymbolText;
	}

	public void setXref3DSymbolText(JTextField xref3DSymbolText) {
		this.xref3DSymbolText = xref3DSymbolText;
	}

	public JTextField getXrefPartNumberRemoveText() {
		return xrefPartNumberRemoveText;
	}

	public void setXrefPartNumberRemoveText(JTextField xrefPartNumberRemoveText) {
		this.xrefPartNumberRemoveText = xrefPartNumberRemoveText;
	}

	public JTextField getXref2DSymbolRemoveText() {
		return xref2DSymbolRemoveText;
	}

	public void setXref2DSymbolRemoveText(JTextField xref2DSymbolRemoveText) {
		this.xref2DSymbolRemoveText = xref2DSymbolRemoveText;
	}

	public JTextField getXref3DSymbolRemoveText() {
		return xref3DSymbolRemoveText;
	}

	public void setXref3DSymbolRemoveText(JTextField xref3DSymbolRemoveText) {
		this.xref3DSymbolRemoveText = xref3DSymbolRemoveText;
	}

	/**
	 * isSelected on this box is false until the user ticks it, as set in buildComponents.
	 */
	public JCheckBox getOverwriteSDBCheckBox() {
		return overwriteSDBCheckBox;
	}

	public void setOverwriteSDBCheckBox(JCheckBox overwriteSDBCheckBox) {
		this.overwriteSDBCheckBox = overwriteSDBCheckBox;
	}

	/**
	 * The returned field starts with "----" unless the user edits it.
	 */
	public JTextField getIgnoredXRefValueText() {
		return ignoredXRefValueText;
	}

	public void setIgnoredXRefValueText(JTextField ignoredXRefValueText) {
		this.ignoredXRefValueText = ignoredXRefValueText;
	}

	public JButton getSdbVerifierButton() {
		return sdbVerifierButton;
	}

	/**
	 * Swapping the button here does not move any listener that was attached to the previous
	 * instance.
	 */
	public void setSdbVerifierButton(JButton sdbVerifierButton) {
		this.sdbVerifierButton = sdbVerifierButton;
	}




	
}
