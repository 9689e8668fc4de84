/*
 * Builds the Swing view for the asset search step: a table of asset locations, extension fields
 * for 2D, 3D and CAD assets, a text area for SKU input, a search-results table and Search and Save
 * as CSV buttons. buildComponents creates every component and must run before addComponents, which
 * only arranges the fields that are already set. Other code uses the public column-name constants
 * and the getters to read the inputs, fill the two tables and attach listeners to the buttons. The
 * window itself registers no listeners.
 */
package net.dalmedex.icebox.catalogWizard.steps.assetSearchStep;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;
import net.dalmedex.icebox.catalogWizard.table.BasicTableModel;

/**
 * The view object for the asset search step.
 *
 */
public class AssetSearchStepWindow extends AbstractStepWindow {

    private static final long serialVersionUID = 8571357156304168898L;
    private JTextArea skuInputText;

    public static final String ASSET_LOCATION_CATALOG_COLUMN = "Catalog";
    public static final String ASSET_LOCATION_2D_COLUMN = "2D";
    public static final String ASSET_LOCATION_3D_COLUMN = "3D";
    public static final String ASSET_LOCATION_CAD_2D_COLUMN = "CAD 2D";
    public static final String ASSET_LOCATION_CAD_3D_COLUMN = "CAD 3D";

    /**
     * Column order of the asset-location table. It follows the order of the constants above, so
     * Catalog is the first column.
     */
    private static final String[] assetColumns = { ASSET_LOCATION_CATALOG_COLUMN, ASSET_LOCATION_2D_COLUMN,
            ASSET_LOCATION_3D_COLUMN, ASSET_LOCATION_CAD_2D_COLUMN, ASSET_LOCATION_CAD_3D_COLUMN };
    private BasicTableModel assetLocationTableModel;
    private JTable assetLocationTable;

    public static final String SEARCH_TABLE_SKU_COLUMN = "SKU";
    public static final String SEARCH_TABLE_SKU_DESC_COLUMN = "Desc.";
    public static final String SEARCH_TABLE_2D_FILENAME_COLUMN = "2D Filename";
    public static final String SEARCH_TABLE_2D_FOUND_COLUMN = "2D Found";
    public static final String SEARCH_TABLE_3D_FILENAME_COLUMN = "3D Filename";
    public static final String SEARCH_TABLE_3D_FOUND_COLUMN = "3D Found";
    public static final String SEARCH_TABLE_CAD_2D_FILENAME_COLUMN = "CAD 2D Filename";
    public static final String SEARCH_TABLE_CAD_2D_FOUND_COLUMN = "CAD 2D Found";
    public static final String SEARCH_TABLE_CAD_3D_FILENAME_COLUMN = "CAD 3D Filename";
    public static final String SEARCH_TABLE_CAD_3D_FOUND_COLUMN = "CAD 3D Found";
    public static final String SEARCH_TABLE_PERCENT_FOUND_COLUMN = "% Found";

    /**
     * LinkedHashMap keeps insertion order, so the results table's columns follow the put order in
     * the static block below, from SKU to % Found. The map is static and shared by every instance.
     * Every entry maps to false, and what the flag means is decided inside BasicTableModel.
     */
    private static LinkedHashMap<String, Boolean> tableColumns = new LinkedHashMap<String, Boolean>();

    static {
        tableColumns.put(SEARCH_TABLE_SKU_COLUMN, false);
        tableColumns.put(SEARCH_TABLE_SKU_DESC_COLUMN, false);
        tableColumns.put(SEARCH_TABLE_2D_FILENAME_COLUMN, false);
        tableColumns.put(SEARCH_TABLE_2D_FOUND_COLUMN, false);
        tableColumns.put(SEARCH_TABLE_3D_FILENAME_COLUMN, false);
        tableColumns.put(SEARCH_TABLE_3D_FOUND_COLUMN, false);
        tableColumns.put(SEARCH_TABLE_CAD_2D_FILENAME_COLUMN, false);
        tableColumns.put(SEARCH_TABLE_CAD_2D_FOUND_COLUMN, false);
        tableColumns.put(SEARCH_TABLE_CAD_3D_FILENAME_COLUMN, false);
        tableColumns.put(SEARCH_TABLE_CAD_3D_FOUND_COLUMN, false);
        tableColumns.put(SEARCH_TABLE_PERCENT_FOUND_COLUMN, false);
    }

    private BasicTableModel searchResultsTableModel;
    private JTable searchResultsTable;

    // asset file extensions
    JTextField asset2DExtText;
    /**
     * These extension fields are package-private, so code in this package can reach them without
     * going through the getters.
     */
    JTextField asset3DExtText;
    JTextField assetCADExtText;

    private JButton searchButton;
    private JButton saveCSVButton;

    private JComboBox searchForBox;

    /**
     * Creates all the components for this window.
     */
    @Override
    protected void buildComponents() {
        // Twenty rows by twenty columns is only a preferred size. The area sits in a scroll pane
        // in the west region, which BorderLayout gives its preferred width.
        skuInputText = new JTextArea();
        skuInputText.setRows(20);
        skuInputText.setColumns(20);
        skuInputText.setFont(new Font("Arial", Font.PLAIN, 11));

        // The results model takes its columns from the static ordered map, so a column put into
        // tableColumns shows up here with no other change.
        searchResultsTableModel = new BasicTableModel(tableColumns);
        searchResultsTable = new JTable(searchResultsTableModel);

        // The asset table gets one column per asset-location constant, five in all.
        assetLocationTableModel = new BasicTableModel(assetColumns, true);
        assetLocationTable = new JTable(assetLocationTableModel);

        CSVReportFrame.checkWindowsVistaIssues(searchResultsTable);
        CSVReportFrame.checkWindowsVistaIssues(assetLocationTable);

        searchButton = new JButton("Search");

        saveCSVButton = new JButton("Save as CSV");

        // searchForList is declared further down. Because it is static final, it is set when the
        // class is initialised, before any instance method can run, so the combo box always gets
        // both entries.
        searchForBox = new JComboBox(searchForList);

        // The default extensions fill the option fields. setColumns(4) only sets the preferred
        // width and does not limit the text to four characters.
        asset2DExtText = new JTextField(".svg");
        asset2DExtText.setColumns(4);

        asset3DExtText = new JTextField(".ase");
        asset3DExtText.setColumns(4);

        assetCADExtText = new JTextField(".dwg");
        assetCADExtText.setColumns(4);
    }

    /**
     * Builds the interface for this window.
     */
    @Override
    protected void addComponents() {
        // A preferred height of 100 keeps the asset table short, because the north region sizes
        // its content by preferred height.
        JScrollPane pane = new JScrollPane(assetLocationTable);
        pane.setPreferredSize(new Dimension(600, 100));

        JPanel assetPanel = new JPanel();
        assetPanel.setBorder(BorderFactory.createTitledBorder("Asset Locations"));
        assetPanel.setLayout(new BorderLayout());
        assetPanel.add(pane, BorderLayout.CENTER);

        JPanel optionsPanel = new JPanel();
        optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));
        optionsPanel.setLayout(new FlowLayout());
        optionsPanel.add(new JLabel("2D Extension"));
        optionsPanel.add(asset2DExtText);
        optionsPanel.add(new JLabel("3D Extension"));
        optionsPanel.add(asset3DExtText);
        optionsPanel.add(new JLabel("CAD Extension"));
        optionsPanel.add(assetCADExtText);

        JPanel skuInputPanel = new JPanel();
        skuInputPanel.setBorder(BorderFactory.createTitledBorder("SKU Input"));
        skuInputPanel.setLayout(new BorderLayout());
        skuInputPanel.add(new JScrollPane(skuInputText), BorderLayout.CENTER);

        JPanel resultsPanel = new JPanel();
        resultsPanel.setBorder(BorderFactory.createTitledBorder("Search Results"));
        resultsPanel.setLayout(new BorderLayout());
        resultsPanel.add(new JScrollPane(searchResultsTable), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        // One row of two cells with two-pixel gaps; GridLayout gives both buttons the same width.
        buttonPanel.setLayout(new GridLayout(1, 2, 2, 2));
        buttonPanel.add(searchButton);
        buttonPanel.add(saveCSVButton);

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        // Placing the button row in the east of a BorderLayout panel pins it to the right edge at
        // its preferred width.
        southPanel.add(buttonPanel, BorderLayout.EAST);

        JPanel northPanel = new JPanel();
        // The Y_AXIS BoxLayout stacks the asset-location table above the options row.
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
        northPanel.add(assetPanel);
        northPanel.add(optionsPanel);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(northPanel, BorderLayout.NORTH);
        mainPanel.add(skuInputPanel, BorderLayout.WEST);
        // The centre region takes all the space left by north, west and south, so the results
        // table is what grows when the window is resized.
        mainPanel.add(resultsPanel, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);

        // This replaces the window's own layout so that the single main panel fills it.
        setLayout(new BorderLayout());

        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * @return the searchButton
     */
    public JButton getSearchButton() {
        return searchButton;
    }

    /**
     * @param searchButton the searchButton to set
     */
    public void setSearchButton(JButton searchButton) {
        // Only the field is reassigned. Nothing here puts the new button into a panel, so the
        // button already placed by addComponents stays on screen.
        this.searchButton = searchButton;
    }

    /**
     * @return the searchResultsTable
     */
    public JTable getSearchResultsTable() {
        return searchResultsTable;
    }

    /**
     * @param searchResultsTable the searchResultsTable to set
     */
    public void setSearchResultsTable(JTable searchResultsTable) {
        this.searchResultsTable = searchResultsTable;
    }

    /**
     * @return the searchResultsTableModel
     */
    public BasicTableModel getSearchResultsTableModel() {
        return searchResultsTableModel;
    }

    /**
     * @param searchResultsTableModel the searchResultsTableModel to set
     */
    public void setSearchResultsTableModel(BasicTableModel searchResultsTableModel) {
        // Replacing the model here does not rebind searchResultsTable, which keeps the model it
        // was built with. Code that fills rows through getSearchResultsTableModel then writes to
        // the new model, not to the displayed one.
        this.searchResultsTableModel = searchResultsTableModel;
    }

    /**
     * @return the skuInputText
     */
    public JTextArea getSkuInputText() {
        return skuInputText;
    }

    /**
     * @param skuInputText the skuInputText to set
     */
    public void setSkuInputText(JTextArea skuInputText) {
        this.skuInputText = skuInputText;
    }

    /**
     * @return the saveCSVButton
     */
    public JButton getSaveCSVButton() {
        return saveCSVButton;
    }

    /**
     * @param saveCSVButton the saveCSVButton to set
     */
    public void setSaveCSVButton(JButton saveCSVButton) {
        this.saveCSVButton = saveCSVButton;
    }

    /**
     * Choices for the search-mode combo box, in display order. A combo box built from an array
     * selects the first item, so Exact match is the initial choice.
     */
    private static final String[] searchForList = { "Exact match", "Variants", };

    /**
     * @return the searchForBox
     */
    public JComboBox getSearchForBox() {
        return searchForBox;
    }

    /**
     * @param searchForBox the searchForBox to set
     */
    public void setSearchForBox(JComboBox searchForBox) {
        this.searchForBox = searchForBox;
    }

    /**
     * @return the assetLocationTableModel
     */
    public BasicTableModel getAssetLocationTableModel() {
        return assetLocationTableModel;
    }

    /**
     * @param assetLocationTableModel the assetLocationTableModel to set
     */
    public void setAssetLocationTableModel(BasicTableModel assetLocationTableModel) {
        // As with the results model, searchResultsTable and assetLocationTable keep the models
        // passed to them in buildComponents. Setting a new model here changes only what the getter
        // returns.
        this.assetLocationTableModel = assetLocationTableModel;
    }

    /**
     * @return the assetLocationTable
     */
    public JTable getAssetLocationTable() {
        return assetLocationTable;
    }

    /**
     * @param assetLocationTable the assetLocationTable to set
     */
    public void setAssetLocationTable(JTable assetLocationTable) {
        this.assetLocationTable = assetLocationTable;
    }

    /**
     * @return the asset2DExtText
     */
    public JTextField getAsset2DExtText() {
        return asset2DExtText;
    }

    /**
     * @param asset2DExtText the asset2DExtText to set
     */
    public void setAsset2DExtText(JTextField asset2DExtText) {
        this.asset2DExtText = asset2DExtText;
    }

    /**
     * @return the asset3DExtText
     */
    public JTextField getAsset3DExtText() {
        return asset3DExtText;
    }

    /**
     * @param asset3DExtText the asset3DExtText to set
     */
    public void setAsset3DExtText(JTextField asset3DExtText) {
        this.asset3DExtText = asset3DExtText;
    }

    /**
     * @return the assetCADExtText
     */
    public JTextField getAssetCADExtText() {
        return assetCADExtText;
    }

    /**
     * @param assetCADExtText the assetCADExtText to set
     */
    public void setAssetCADExtText(JTextField assetCADExtText) {
        this.assetCADExtText = assetCADExtText;
    }
}
