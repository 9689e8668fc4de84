/*
 * Drives the asset search wizard step, which checks whether each client catalog's SKUs have their
 * 2D, 3D, CAD 2D and CAD 3D asset files on disk. dataSetup fills a table with one row of folders
 * per catalog. runStep starts a SearchTask2 for row 0 and queues the other rows, and
 * propertyChange starts the next queued row each time a task reports DONE. Each task's constructor
 * copies its row's folders and the typed extensions into shared fields and resets the per-SKU
 * existence maps; process fills those maps, and done builds the results table through createTable2
 * and writes it as CSV. The Search button re-searches the selected row, Save CSV exports the
 * current table, and selecting a catalog row lists its sorted SKUs.
 */
package net.dalmedex.icebox.catalogWizard.steps.assetSearchStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.catalogWizard.constants.DirectoryStructure;
import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.pojo.ProductInformation;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.tasks.BaseTask;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;

public class AssetSearchStepControl extends AbstractStepControl implements ActionListener, ListSelectionListener,
		PropertyChangeListener {
	/*
	 * Fields and Instance Variables
	 */
	private final ArrayList<Integer> assetSearchQueue = new ArrayList<Integer>();
	/**
	 * The most recently started task; propertyChange disposes this task's progress dialog before
	 * replacing it with the next queued one.
	 */
	private SearchTask2 task2;
	/**
	 * Shared search state that every task constructor overwrites from its table row, so these
	 * fields always describe the task constructed last; searchForAssetVariants and process read
	 * them rather than taking arguments.
	 */
	private String catalogName;
	private String svgFolder;
	private String aseFolder;
	private String cad2DFolder;
	private String cad3DFolder;
	/**
	 * User-typed extensions appended directly after a name with no separator, e.g. mapped name
	 * "A100" plus ".ext" gives "A100.ext", so any dot must be part of the typed text.
	 */
	private String ext2D;
	private String ext3D;
	private String extCad;
	/**
	 * Per-SKU existence flags, keyed by SKU, written by SearchTask2.process and read by
	 * createTable2; a new SearchTask2 replaces all four maps with empty ones when it is
	 * constructed.
	 */
	private LinkedHashMap<String, Boolean> file2DExists = new LinkedHashMap<String, Boolean>();
	private LinkedHashMap<String, Boolean> file3DExists = new LinkedHashMap<String, Boolean>();
	private LinkedHashMap<String, Boolean> file2DCadExists = new LinkedHashMap<String, Boolean>();
	private LinkedHashMap<String, Boolean> file3DCadExists = new LinkedHashMap<String, Boolean>();

	/**
	 * The window must be created before registerListeners, which reaches the buttons and table
	 * through it.
	 */
	public AssetSearchStepControl(String name) {
		super(name);

		this.window = new AssetSearchStepWindow();
		this.setHelpText(HelpText.ASSET_SEARCH_STEP_HELP);
		registerListeners();
	}

	@Override
	public void setupOnTabSelection() {
	}

	/**
	 * Clears and rebuilds the location table with one row per client catalog: catalog, 2D, 3D, CAD
	 * 2D and CAD 3D folder. Row x matches index x of getCatalogs(), which SearchTask2 relies on
	 * when it sizes its progress bar with getCatalogs().get(row). Clearing first keeps repeated
	 * calls from duplicating rows.
	 */
	@Override
	public void dataSetup() {
		((AssetSearchStepWindow) window).getAssetLocationTableModel().clearTable();

		// Add asset folders to window
		for (int x = 0; x < Registry.getClient().getCatalogs().size(); x++) {
			String catalogName = Registry.getClient().getCatalogs().get(x).getShortName();
			Vector row = new Vector();
			row.add(catalogName);

			String svgFolder = DirectoryStructure.getCatalogsClientCatalogSVGFolder(catalogName);
			row.add(svgFolder);

			String aseFolder = DirectoryStructure.getCatalogsClientCatalogASEFolder(catalogName);
			row.add(aseFolder);

			String cad2DFolder = DirectoryStructure.getCatalogsClientCatalogCAD2DFolder(catalogName);
			row.add(cad2DFolder);

			String cad3DFolder = DirectoryStructure.getCatalogsClientCatalogCAD3DFolder(catalogName);
			row.add(cad3DFolder);

			((AssetSearchStepWindow) window).getAssetLocationTableModel().addRow(row);
		}

		WizardUtility.packColumns(((AssetSearchStepWindow) window).getAssetLocationTable(), 5);
	}

	@Override
	public boolean errorTest() {
		return false;
	}

	/**
	 * Searches every catalog row one after another: row 0 starts now and rows 1 to n-1 are queued,
	 * e.g. three rows queue [1, 2]. The queue is appended to without being cleared first.
	 */
	@Override
	public boolean runStep() {
		// row 0 runs first, the remaining rows are queued
		for (int ii = 1; ii < ((AssetSearchStepWindow) window).getAssetLocationTable().getRowCount(); ii++) {
			assetSearchQueue.add(ii);
		}

		// Paired with markEndTime in propertyChange, which runs only after the queue has emptied
		// and the last task reports DONE.
		markStartTime();
		task2 = new SearchTask2(0);
		task2.addPropertyChangeListener(this);
		task2.execute();

		return false;
	}

	@Override
	public String statusText() {
		return null;
	}

	@Override
	public void updateInformation() {
	}

	private void registerListeners() {
		((AssetSearchStepWindow) window).getSearchButton().addActionListener(this);
		((AssetSearchStepWindow) window).getSaveCSVButton().addActionListener(this);
		((AssetSearchStepWindow) window).getAssetLocationTable().getSelectionModel().addListSelectionListener(this);

	}

	/**
	 * Search lists the selected row's folders and starts one task for it; a selected row of -1 is
	 * turned into row 0 by the task constructor. If rows are still queued, propertyChange
	 * continues with them once this task is DONE.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == ((AssetSearchStepWindow) window).getSearchButton()) {
			// get the selected row and search it
			int row = ((AssetSearchStepWindow) window).getAssetLocationTable().getSelectedRow();
			listFolder(row);

			task2 = new SearchTask2(row);
			task2.addPropertyChangeListener(this);
			task2.execute();
		} else if (ae.getSource() == ((AssetSearchStepWindow) window).getSaveCSVButton()) {
			saveResultsAsCSV();
		}
	}

	// Utility Methods
	private void listFolder(int row) {
		String catalog = WizardUtility.getTableStringValue(((AssetSearchStepWindow) this.window)
				.getAssetLocationTable(), row, "Catalog");
		String svgFolder = WizardUtility.getTableStringValue(((AssetSearchStepWindow) this.window)
				.getAssetLocationTable(), row, "2D");
		String aseFolder = WizardUtility.getTableStringValue(((AssetSearchStepWindow) this.window)
				.getAssetLocationTable(), row, "3D");
		String cad2DFolder = WizardUtility.getTableStringValue(((AssetSearchStepWindow) this.window)
				.getAssetLocationTable(), row, "CAD 2D");
		String cad3DFolder = WizardUtility.getTableStringValue(((AssetSearchStepWindow) this.window)
				.getAssetLocationTable(), row, "CAD 3D");

		ArrayList files2DList = WizardUtility.listFilesFromDirectoryRecursive(svgFolder);
		ArrayList files3DList = WizardUtility.listFilesFromDirectoryRecursive(aseFolder);
		ArrayList files2DCadList = WizardUtility.listFilesFromDirectoryRecursive(cad2DFolder);
		ArrayList files3DCadList = WizardUtility.listFilesFromDirectoryRecursive(cad3DFolder);

		LinkedHashMap<String, ArrayList<String>> lists = new LinkedHashMap<String, ArrayList<String>>();
		lists.put("2D", files2DList);
		lists.put("3D", files3DList);
		lists.put("2DCAD", files2DCadList);
		lists.put("3DCAD", files3DCadList);

		Registry.getAssetLists().put(catalog, lists);
	}

	/**
	 * Writes only when the user approves the dialog; cancelling or closing it writes nothing.
	 */
	private void saveResultsAsCSV() {
		IceFileChooser ifc = new IceFileChooser();

		int status = ifc.showSaveDialog(this.window);
		if (status == JFileChooser.APPROVE_OPTION)
			writeCSV(ifc.getSelectedFile());
	}

	/**
	 * Serializes whatever the search results table holds right now, so callers build the table
	 * first, as both done methods do.
	 */
	private void writeCSV(File saveLocation) {
		writeToFile(getTableAsCSV(), saveLocation.getAbsolutePath());
	}

	/**
	 * For 2D and then 3D: if folder/mappedName+ext exists, the mapping is kept. Otherwise the
	 * mapped name is tried again, or the SKU when the mapped name is empty, and a hit is stored
	 * with the extension appended, while a miss clears the mapping to "". Example: mapped "", SKU
	 * "A100", ext ".ext": folder/.ext fails, folder/A100.ext exists, so the mapping becomes
	 * "A100.ext". A non-empty mapped name that is missing ends up cleared.
	 */
	private ProductInformation searchForAssetVariants(ProductInformation productInformation) {
		// Search for exact file match
		// for 2D file
		if (!findExactFile(svgFolder + File.separator + productInformation.getMapped2DFile() + ext2D)) {
			// File not found
			String sku = productInformation.getMapped2DFile();
			if (sku.equals("")) {
				sku = productInformation.getSKU();
			}
			if (findExactFile(svgFolder + File.separator + sku + ext2D)) {
				// File found
				productInformation.setMapped2DFile(sku + ext2D);
			} else {
				// No file, no variants
				productInformation.setMapped2DFile("");
			}
		}

		// for 3D file
		if (!findExactFile(aseFolder + File.separator + productInformation.getMapped3DFile() + ext3D)) {
			// File not found
			String sku = productInformation.getMapped3DFile();
			if (sku.equals("")) {
				sku = productInformation.getSKU();
			}
			if (findExactFile(aseFolder + File.separator + sku + ext3D)) {
				// File found
				productInformation.setMapped3DFile(sku + ext3D);
			} else {
				// No file, no variants
				productInformation.setMapped3DFile("");
			}
		}

		// Add SVG and ASE file variants
		productInformation.setPossible2DVariants((ArrayList<String>) searchForVariantSKU(productInformation, svgFolder,
				(ArrayList<String>) ((LinkedHashMap) Registry.getAssetLists().get(catalogName)).get("2D"), ext2D)
				.clone());
		productInformation.setPossible3DVariants((ArrayList<String>) searchForVariantSKU(productInformation, aseFolder,
				(ArrayList<String>) ((LinkedHashMap) Registry.getAssetLists().get(catalogName)).get("3D"), ext3D)
				.clone());

		return productInformation;
	}

	/**
	 * Turns the null that findVariants returns for a missing folder listing into an empty list, so
	 * callers can always call size() on the result.
	 */
	private ArrayList<String> searchForVariantSKU(ProductInformation productInformation, String dirToSearch,
			ArrayList<String> fileList, String ext) {
		String sku = productInformation.getSKU();
		ArrayList<String> foundFiles = findVariants(sku, fileList, ext);
		if (foundFiles == null) {
			foundFiles = new ArrayList<String>();
		}

		return foundFiles;
	}

	/**
	 * Builds a result table from mapped names and variant lists. Each SKU gets a summary row (SKU,
	 * 2D and 3D "Y" or "Not found", a blank, and the two variant counts). Then it gets max(2D, 3D)
	 * variant rows whose first four cells are blank, e.g. 3 2D variants and 1 3D variant give 3
	 * rows with the 3D cell filled only in the first.
	 */
	private void createTable(int catalogListRow) {
		// Create table
		((AssetSearchStepWindow) this.window).getSearchResultsTableModel().clearTable();

		// A row of -1 falls back to 0 when the location table has rows; an empty location table
		// returns with the results table left cleared.
		if (catalogListRow == -1 && ((AssetSearchStepWindow) this.window).getAssetLocationTable().getRowCount() > 0) {
			catalogListRow = 0;
		} else if (((AssetSearchStepWindow) this.window).getAssetLocationTable().getRowCount() <= 0) {
			return;
		}

		String catalogName = ((AssetSearchStepWindow) this.window).getAssetLocationTableModel().getValueAt(
				catalogListRow, 0).toString();
		LinkedHashMap productInformation = Registry.getClient().getCatalog(catalogName)
				.getProductInformation();
		Set keys = productInformation.keySet();
		for (int ii = 0; ii < keys.size(); ii++) {
			// Product information
			String key = keys.toArray()[ii].toString();
			ProductInformation pi = (ProductInformation) productInformation.get(key);
			Vector row1 = new Vector();
			row1.add(pi.getSKU());
			if (!pi.getMapped2DFile().equals("")) {
				row1.add("Y");
			} else {
				row1.add("Not found");
			}
			if (!pi.getMapped3DFile().equals("")) {
				row1.add("Y");
			} else {
				row1.add("Not found");
			}

			row1.add("");
			row1.add("" + pi.getPossible2DVariants().size());
			row1.add("" + pi.getPossible3DVariants().size());

			((AssetSearchStepWindow) this.window).getSearchResultsTableModel().addRow(row1);

			// Variants
			Vector row = new Vector();

			int max = Math.max(pi.getPossible2DVariants().size(), pi.getPossible3DVariants().size());

			for (int jj = 0; jj < max; jj++) {
				row.add("");
				row.add("");
				row.add("");
				row.add("");

				if (jj < pi.getPossible2DVariants().size()) {
					row.add(pi.getPossible2DVariants().get(jj));
				} else {
					row.add("");
				}

				if (jj < pi.getPossible3DVariants().size()) {
					row.add(pi.getPossible3DVariants().get(jj));
				} else {
					row.add("");
				}

				((AssetSearchStepWindow) this.window).getSearchResultsTableModel().addRow(row);
			}
		}

		// Footer Rows
		int totalAssets = keys.size();
		// Counts "Y" in columns 1 and 2; variant rows hold "" there, so only the summary rows are
		// counted.
		int total2D = WizardUtility.countColumnStringValue(((AssetSearchStepWindow) this.window)
				.getSearchResultsTableModel(), 1, "Y");
		int total3D = WizardUtility.countColumnStringValue(((AssetSearchStepWindow) this.window)
				.getSearchResultsTableModel(), 2, "Y");

		// Total row
		Vector row = new Vector();
		row.add("Total Assets:");
		row.add("" + total2D);
		row.add("" + total3D);
		((AssetSearchStepWindow) this.window).getSearchResultsTableModel().addRow(row);

		// Percent row
		Vector row1 = new Vector();
		row1.add("Match %:");
		// Share of SKUs with a file, e.g. 8 of 10 gives 80.0; with no SKUs, 0.0/0.0 gives NaN in
		// both columns and in the average.
		double percent2D = ((double) total2D / (double) totalAssets) * 100;
		double percent3D = ((double) total3D / (double) totalAssets) * 100;
		double average = (percent2D + percent3D) / 2;
		row1.add("" + percent2D);
		row1.add("" + percent3D);
		row1.add("" + average);
		((AssetSearchStepWindow) this.window).getSearchResultsTableModel().addRow(row1);

		// Footer row
		Vector row2 = new Vector();
		// The file totals are the sizes of the folder listings that listFolder stored for this
		// catalog, not the number of matched files.
		row2.add("Total SKUs: " + totalAssets);
		row2.add("Total 2D files: "
				+ ((ArrayList) ((LinkedHashMap) Registry.getAssetLists().get(catalogName)).get("2D")).size());
		row2.add("Total 3D files: "
				+ ((ArrayList) ((LinkedHashMap) Registry.getAssetLists().get(catalogName)).get("3D")).size());
		((AssetSearchStepWindow) this.window).getSearchResultsTableModel().addRow(row2);

		WizardUtility.packColumns(((AssetSearchStepWindow) this.window).getSearchResultsTable(), 5);
	}

	/**
	 * Builds one row per SKU as a column-name-to-value map, using the existence maps that
	 * SearchTask2.process filled. A missing 2D or 3D file shows "NA", and is not counted, when the
	 * mapped name is literally "NA"; otherwise it shows "Not found" and is counted. The CAD
	 * columns have no "NA" case, and their filename cells show the SKU because the CAD lookup uses
	 * SKU plus extCad.
	 */
	private void createTable2(int catalogListRow) {
		// Create table
		AssetSearchStepWindow win = (AssetSearchStepWindow) this.window;
		((AssetSearchStepWindow) this.window).getSearchResultsTableModel().clearTable();

		if (catalogListRow == -1 && ((AssetSearchStepWindow) this.window).getAssetLocationTable().getRowCount() > 0) {
			catalogListRow = 0;
		} else if (((AssetSearchStepWindow) this.window).getAssetLocationTable().getRowCount() <= 0) {
			return;
		}

		String catalogName = ((AssetSearchStepWindow) this.window).getAssetLocationTableModel().getValueAt(
				catalogListRow, 0).toString();
		LinkedHashMap productInformation = Registry.getClient().getCatalog(catalogName)
				.getProductInformation();
		Set keys = productInformation.keySet();

		int total2dMissing = 0;
		int total3dMissing = 0;
		int total2dCadMissing = 0;
		int total3dCadMissing = 0;

		// Product information
		for (int ii = 0; ii < keys.size(); ii++) {
			String key = keys.toArray()[ii].toString();
			ProductInformation pi = (ProductInformation) productInformation.get(key);
			LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
			row.put("SKU", pi.getSKU());
			// Commas become spaces because getTableAsCSV joins cells with unquoted commas.
			row.put("Desc.", pi.getDescription().replaceAll(",", " "));
			row.put("2D Filename", pi.getMapped2DFile());
			row.put("3D Filename", pi.getMapped3DFile());
			row.put("CAD 2D Filename", pi.getSKU());
			row.put("CAD 3D Filename", pi.getSKU());
			// Only this lookup checks for null; the other three unbox the map value directly, so
			// every SKU needs an entry in the 3D and both CAD maps, which process writes for each
			// key.
			if (file2DExists.get(pi.getSKU()) != null && file2DExists.get(pi.getSKU())) {
				row.put("2D Found", "Y");
			} else {
				if (!pi.getMapped2DFile().equals("NA")) {
					row.put("2D Found", "Not found");
					total2dMissing++;
				} else {
					row.put("2D Found", "NA");
				}
			}
			if (file3DExists.get(pi.getSKU())) {
				row.put("3D Found", "Y");
			} else {
				if (!pi.getMapped3DFile().equals("NA")) {
					total3dMissing++;
					row.put("3D Found", "Not found");
				} else {
					row.put("3D Found", "NA");
				}
			}
			if (file2DCadExists.get(pi.getSKU())) {
				row.put("CAD 2D Found", "Y");
			} else {
				row.put("CAD 2D Found", "Not found");
				total2dCadMissing++;
			}
			if (file3DCadExists.get(pi.getSKU())) {
				row.put("CAD 3D Found", "Y");
			} else {
				row.put("CAD 3D Found", "Not found");
				total3dCadMissing++;
			}

			win.getSearchResultsTableModel().addRow(row);

		}

		// Footer row
		Vector row = new Vector();
		row.add("SKU Count: " + keys.size());
		row.add("");
		row.add("");
		row.add("Missing: " + total2dMissing);
		row.add("");
		row.add("Missing: " + total3dMissing);
		row.add("");
		row.add("Missing: " + total2dCadMissing);
		row.add("");
		row.add("Missing: " + total3dCadMissing);
		win.getSearchResultsTableModel().addRow(row);

		WizardUtility.packColumns(((AssetSearchStepWindow) this.window).getSearchResultsTable(), 5);
	}

	/**
	 * Case-insensitive substring match: both the SKU and the extension are upper-cased, and a file
	 * matches if its path contains both anywhere. Example: SKU "a100", ext ".ext",
	 * "dir/A100_red.Ext" matches and is returned as "DIR/A100_RED.EXT". An empty SKU or extension
	 * matches every file, since contains("") is true. A null list gives null.
	 */
	private ArrayList<String> findVariants(String skuName, ArrayList<String> fileList, String extensionCode) {
		ArrayList<String> foundVariants = new ArrayList<String>();

		String ext = extensionCode.toUpperCase();
		String sku = skuName.toUpperCase();

		if (fileList == null)
			return null;

		// find files in the list containing both the extension and the sku name
		Iterator it = fileList.iterator();
		while (it.hasNext()) {
			String filename = ((String) it.next()).toUpperCase();
			if (filename.contains(ext) && filename.contains(sku))
				foundVariants.add(filename);
		}

		return foundVariants;
	}

	private boolean findExactFile(String filename) {
		return new File(filename).exists();
	}

	/**
	 * The header lists each column name followed by a comma, so every line ends with a trailing
	 * comma. A null cell is skipped entirely rather than written as an empty field, so later cells
	 * on that line move one place left. Values are not quoted.
	 */
	private ArrayList<String> getTableAsCSV() {
		ArrayList<String> csv = new ArrayList<String>();
		int rows = ((AssetSearchStepWindow) this.window).getSearchResultsTable().getRowCount();
		int cols = ((AssetSearchStepWindow) this.window).getSearchResultsTable().getColumnCount();

		// add header
		String header = "";
		for (int ii = 0; ii < cols; ii++)
			header += ((AssetSearchStepWindow) this.window).getSearchResultsTableModel().getColumnName(ii) + ",";
		csv.add(header);

		for (int ii = 0; ii < rows; ii++) {
			String row = new String();
			for (int jj = 0; jj < cols; jj++) {
				if (((AssetSearchStepWindow) this.window).getSearchResultsTableModel().getValueAt(ii, jj) != null) {
					row += ((AssetSearchStepWindow) this.window).getSearchResultsTableModel().getValueAt(ii, jj)
							.toString()
							+ ",";
				}
			}
			csv.add(row);
		}

		return csv;
	}

	/**
	 * An IOException is reported to the user in a message dialog; the caller gets no signal
	 * whether the file was written.
	 */
	private void writeToFile(ArrayList<String> csv, String filename) {
		// Each line ends with "\n" whatever the platform.
		try {
			System.out.println("Saving " + filename);
			BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
			for (int ii = 0; ii < csv.size(); ii++) {
				bw.write(csv.get(ii) + "\n");
			}
			bw.close();
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(this.window, "Could not save " + filename + ": " + ioe.getMessage(),
					"Save Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Copies the set's elements into a new list in the set's iteration order.
	 */
	private List<String> convertSetToList(Set<String> s) {
		ArrayList<String> list = new ArrayList<String>();
		for (int ii = 0; ii < s.size(); ii++) {
			list.add(s.toArray()[ii].toString());
		}

		return list;
	}

	/**
	 * Ignores events while the selection is still adjusting, and ignores having no selected row.
	 * Otherwise it shows the selected catalog's SKUs, trimmed, one per line, sorted in natural
	 * String order, which is case-sensitive ("B1" sorts before "a1"), with the caret moved back to
	 * the top.
	 */
	@Override
	public void valueChanged(ListSelectionEvent lse) {
		// Use sorted list of skus to update the sku list
		if (!lse.getValueIsAdjusting()) {
			int row = ((AssetSearchStepWindow) this.window).getAssetLocationTable().getSelectedRow();
			if (row == -1) {
				return;
			}
			String catalogName = ((AssetSearchStepWindow) this.window).getAssetLocationTableModel().getValueAt(row, 0)
					.toString();
			if (catalogName == null) {
				return;
			}
			Catalog catalog = Registry.getClient().getCatalog(catalogName);

			List<String> skuList = convertSetToList(catalog.getProductInformation().keySet());

			// Sort list
			Collections.sort(skuList);

			// Display list
			String skuString = "";
			for (int jj = 0; jj < skuList.size(); jj++) {
				skuString += skuList.get(jj).trim() + "\n";
			}

			((AssetSearchStepWindow) this.window).getSkuInputText().setText(skuString);
			((AssetSearchStepWindow) this.window).getSkuInputText().setCaretPosition(0);
		}
	}

	/**
	 * Any event whose new value reads "DONE" counts as a finished task. Example with queue [1, 2]:
	 * row 0 DONE starts row 1 and leaves [2]; row 1 DONE starts row 2 and leaves []; row 2 DONE
	 * marks the end time.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// check if we have pending tasks
		if (event.getNewValue().toString().equalsIgnoreCase("DONE") && assetSearchQueue.size() > 0) {
			task2.getProgressDialog().getDialog().dispose();
			task2 = new SearchTask2(assetSearchQueue.get(0).intValue());
			// remove(int) removes by index, so this drops the head entry rather than an element
			// equal to 0.
			assetSearchQueue.remove(0);
			task2.addPropertyChangeListener(this);
			task2.execute();
		} else {
			if (event.getNewValue().toString().equalsIgnoreCase("DONE") && assetSearchQueue.size() <= 0) {
				markEndTime();
			}
		}
	}

	@Override
	public void runAutomaticStep() {
	}

	@Override
	public void loadDataToSession(String fileName) {
	}

	@Override
	public void saveDataFromSession(BufferedWriter bw, int level) {
	}

	/**
	 * Inner class SearchTask2 to go step by step through the selected catalog
	 * checking whether the assigned 2D, 3D and CAD assets exist
	 */
	class SearchTask2 extends BaseTask {
		/**
		 * Catalog name and row for this task, with -1 already mapped to 0; done reuses the row to
		 * build the table.
		 */
		String catalog = "";
		int row = 0;
		/**
		 * A view of the catalog's product-map keys; process indexes it by step number through
		 * toArray, so the steps follow the map's iteration order and the map must keep the same
		 * keys while the task runs.
		 */
		Set<String> keys;

		/**
		 * The steps run in order: shared folders and extensions are set from the row, the step
		 * count is taken from getCatalogs().get(row), the folders are listed, and then all four
		 * existence maps are replaced. Constructing any new task replaces the shared fields and
		 * maps used by one still running.
		 */
		public SearchTask2(int row) {
			super("Searching...", Registry.getWizardControl().getWindow());

			if (row == -1)
				row = 0;

			this.row = row;

			// reassign folders to shared value
			catalogName = WizardUtility.getTableStringValue(((AssetSearchStepWindow) AssetSearchStepControl.this.window)
					.getAssetLocationTable(), row, 0);
			svgFolder = WizardUtility.getTableStringValue(((AssetSearchStepWindow) AssetSearchStepControl.this.window)
					.getAssetLocationTable(), row, 1);
			aseFolder = WizardUtility.getTableStringValue(((AssetSearchStepWindow) AssetSearchStepControl.this.window)
					.getAssetLocationTable(), row, 2);
			cad2DFolder = WizardUtility.getTableStringValue(((AssetSearchStepWindow) AssetSearchStepControl.this.window)
					.getAssetLocationTable(), row, 3);
			cad3DFolder = WizardUtility.getTableStringValue(((AssetSearchStepWindow) AssetSearchStepControl.this.window)
					.getAssetLocationTable(), row, 4);

			// reassign to shared value
			ext2D = ((AssetSearchStepWindow) AssetSearchStepControl.this.window).getAsset2DExtText().getText();
			ext3D = ((AssetSearchStepWindow) AssetSearchStepControl.this.window).getAsset3DExtText().getText();
			extCad = ((AssetSearchStepWindow) AssetSearchStepControl.this.window).getAssetCADExtText().getText();

			// initialize progress bar
			int numbSteps = (Registry.getClient().getCatalogs().get(row)
					.getProductInformation().size());
			catalog = ((AssetSearchStepWindow) AssetSearchStepControl.this.window).getAssetLocationTableModel()
					.getValueAt(row, 0).toString();

			// set number of steps
			setNumberSteps(numbSteps);

			// set the SKU key set for the searchtask iterator
			keys = Registry.getClient().getCatalog(catalog).getProductInformation().keySet();

			// inform the user
			addTextToProgressBar("Processing " + catalog);
			addTextToProgressBar("Listing contents of asset folders.");
			listFolder(row);

			// reset the file existence maps
			file2DExists = new LinkedHashMap<String, Boolean>();
			file3DExists = new LinkedHashMap<String, Boolean>();
			file2DCadExists = new LinkedHashMap<String, Boolean>();
			file3DCadExists = new LinkedHashMap<String, Boolean>();
		}

		/**
		 * Step n checks the n-th SKU. The 2D and 3D paths use the mapped names plus ext2D or
		 * ext3D, while both CAD paths use the SKU plus extCad, e.g. SKU "A100" and extCad ".ext"
		 * give cad2DFolder/A100.ext. Each flag is stored under the SKU.
		 */
		@Override
		public void process(int stepNumber) {
			String currentKey = keys.toArray()[stepNumber].toString();
			ProductInformation pi1 = Registry.getClient().getCatalog(
					catalog).getProductInformation().get(currentKey);

			// get production information and put into dialog output
			addTextToProgressBar("Looking for file: " + pi1.getSKU() + "(2d = " + pi1.getMapped2DFile() + ", 3d = "
					+ pi1.getMapped3DFile() + ")");

			// for 2d
			boolean file2DExistsBool = WizardUtility.doesFileExist(svgFolder + File.separator
					+ pi1.getMapped2DFile() + ext2D);
			file2DExists.put(pi1.getSKU(), file2DExistsBool);

			// for 3d
			boolean file3DExistsBool = WizardUtility.doesFileExist(aseFolder + File.separator
					+ pi1.getMapped3DFile() + ext3D);
			file3DExists.put(pi1.getSKU(), file3DExistsBool);

			// for 2d CAD
			boolean file2DCadExistsBool = WizardUtility.doesFileExist(cad2DFolder + File.separator + pi1.getSKU()
					+ extCad);
			file2DCadExists.put(pi1.getSKU(), file2DCadExistsBool);

			// for 3d CAD
			boolean file3DCadExistsBool = WizardUtility.doesFileExist(cad3DFolder + File.separator + pi1.getSKU()
					+ extCad);
			file3DCadExists.put(pi1.getSKU(), file3DCadExistsBool);

			// Writes the same product object back under its own key.
			Registry.getClient().getCatalog(catalog).getProductInformation().put(currentKey, pi1);
		}

		/**
		 * The table must be built before writeCSV, which serializes the current table to
		 * catalog_Asset_Search_Results.csv in the analysis folder; super.done runs last.
		 */
		@Override
		public void done() {
			createTable2(row);
			String filename2 = DirectoryStructure.getDataClientDateAnalysisFolder() + File.separator + catalog
					+ "_" + "Asset_Search_Results.csv";
			this.addTextToProgressBar("Saving results to disk: "
					+ DirectoryStructure.getDataClientDateAnalysisFolder() + "_" + "Asset_Search_Results.xml");
			File file1 = new File(filename2);
			writeCSV(file1);

			super.done();
		}

	}

	/**
	 * Inner class SearchTask to go step by step through the selected catalog
	 * searching for variants and assigned assets
	 */
	class SearchTask extends BaseTask {
		String catalog = "";
		int row = 0;
		Set<String> keys;

		/**
		 * Same setup as SearchTask2 for only the 2D and 3D folders and extensions; it leaves the
		 * existence maps untouched, and its done builds the table with createTable instead.
		 */
		public SearchTask(int row) {
			super("Searching...", Registry.getWizardControl().getWindow());

			if (row == -1)
				row = 0;

			this.row = row;

			// reassign folders to shared value
			catalogName = WizardUtility.getTableStringValue(((AssetSearchStepWindow) AssetSearchStepControl.this.window)
					.getAssetLocationTable(), row, 0);
			svgFolder = WizardUtility.getTableStringValue(((AssetSearchStepWindow) AssetSearchStepControl.this.window)
					.getAssetLocationTable(), row, 1);
			aseFolder = WizardUtility.getTableStringValue(((AssetSearchStepWindow) AssetSearchStepControl.this.window)
					.getAssetLocationTable(), row, 2);

			// reassign to shared value
			ext2D = ((AssetSearchStepWindow) AssetSearchStepControl.this.window).getAsset2DExtText().getText();
			ext3D = ((AssetSearchStepWindow) AssetSearchStepControl.this.window).getAsset3DExtText().getText();

			// initialize progress bar
			int numbSteps = (Registry.getClient().getCatalogs().get(row)
					.getProductInformation().size());
			catalog = ((AssetSearchStepWindow) AssetSearchStepControl.this.window).getAssetLocationTableModel()
					.getValueAt(row, 0).toString();

			// set number of steps
			setNumberSteps(numbSteps);

			// set the SKU key set for the searchtask iterator
			keys = Registry.getClient().getCatalog(catalog).getProductInformation().keySet();

			// inform the user
			addTextToProgressBar("Processing " + catalog);
			addTextToProgressBar("Listing contents of asset folders.");
			listFolder(row);
		}

		/**
		 * searchForAssetVariants changes pi1 in place and returns it, so the put stores the same
		 * object with its updated mappings and variant lists.
		 */
		@Override
		public void process(int stepNumber) {
			String currentKey = keys.toArray()[stepNumber].toString();
			ProductInformation pi1 = Registry.getClient().getCatalog(
					catalog).getProductInformation().get(currentKey);

			// get production information and put into dialog output
			addTextToProgressBar("Looking for file: " + pi1.getSKU() + "(2d = " + pi1.getMapped2DFile() + ", 3d = "
					+ pi1.getMapped3DFile() + ")");

			ProductInformation updatedPi = searchForAssetVariants(pi1);
			Registry.getClient().getCatalog(catalog).getProductInformation().put(currentKey, updatedPi);
		}

		@Override
		public void done() {
			// Builds the variant table first because writeCSV saves whatever the results table
			// currently holds.
			createTable(row);
			this.addTextToProgressBar("Saving results to disk: "
					+ DirectoryStructure.getDataClientDateAnalysisFolder() + "_" + "Asset_Search_Results.xml");
			File file1 = new File(DirectoryStructure.getDataClientDateAnalysisFolder() + File.separator + catalog
					+ "_" + "Asset_Search_Results.csv");
			writeCSV(file1);

			super.done();
		}

	}

}
