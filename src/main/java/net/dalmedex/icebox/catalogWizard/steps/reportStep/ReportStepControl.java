/*
 * Builds the wizard's closing report. dataSetup fills a timing table from the start and end times
 * of the registry's runnable steps. It fills a counts table from each catalog's counts, product
 * tree and asset lists. saveReport writes both tables and the time-per-SKU label as
 * comma-separated text. The window's tables, label and button are reached by casting the inherited
 * window field, and the constructor registers this object as the save button's listener. dataSetup
 * clears both tables first, so calling it again rebuilds the report instead of appending, and
 * saveReport exports whatever the tables and label hold at that moment.
 */
package net.dalmedex.icebox.catalogWizard.steps.reportStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import net.dalmedex.icebox.catalogWizard.constants.DirectoryStructure;
import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.pojo.ProductNode;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;

public class ReportStepControl extends AbstractStepControl implements
		ActionListener {

	public ReportStepControl(String name) {
		super(name);

		// The window has to exist before registerListeners runs, because that method reaches the
		// save button through it.
		this.window = new ReportStepWindow();

		this.setHelpText(HelpText.REPORT_STEP_HELP);
		// Marking this step as not runnable keeps it out of its own timing table, since dataSetup
		// lists only steps whose getIsRunnableStep is true.
		this.setIsRunnableStep(false);

		registerListeners();
	}

	private void registerListeners() {
		((ReportStepWindow) window).getSaveReportButton().addActionListener(
				this);
	}

	@Override
	public void setupOnTabSelection() {
	}

	@Override
	public void dataSetup() {
		Vector<String> newRow = new Vector<String>();
		((ReportStepWindow) window).getTimeTableModel().clearTable();

		// A count of zero is replaced by 1 so that the per-SKU divisions below never divide by
		// zero; in that case each per-SKU figure equals the step's raw time divided by 1000.0.
		int uniqueSKUs = Registry.getClient().getUniqueSKUCount();
		if (uniqueSKUs == 0) {
			uniqueSKUs = 1;
		}

		double totalTime = 0;
		for (int i = 0; i < Registry.getStepList().size(); i++) {
			if (Registry.getStepList().get(i).getIsRunnableStep()) {
				// Elapsed time is the end time minus the start time, taken separately for each
				// runnable step.
				long time = Registry.getStepList().get(i).getEndTime()
						- Registry.getStepList().get(i).getStartTime();

				newRow = new Vector<String>();
				newRow.add(Registry.getStepList().get(i).getStepName());
				newRow.add(WizardUtility.getTimeAsString(time));
				// The per-SKU column is time / 1000.0 / uniqueSKUs, passed to round with 4. For
				// example, a step time of 90000 with 30 unique SKUs gives 3.0.
				newRow.add(WizardUtility.round(
								(time / 1000.0 / (long) uniqueSKUs), 4)
								+ "");
				((ReportStepWindow) window).getTimeTableModel().addRow(newRow);

				// totalTime sums only the listed steps, so the Total row's time matches the sum of
				// the rows above it.
				totalTime = totalTime + time;
			}
		}
		newRow = new Vector<String>();
		newRow.add("Total");
		String currentOut = "";
		if (WizardUtility.calculateSeconds((long) totalTime) < 0) {
			currentOut += "0";
		}

		currentOut += WizardUtility.calculateSeconds((long) totalTime);
		newRow.add(WizardUtility.getTimeAsString((long) totalTime));

		// The Total row passes 3 to round while each step row passes 4, so the total may carry
		// fewer decimals than its parts.
		newRow.add(WizardUtility.round(totalTime/1000.0/(long)uniqueSKUs, 3) + "");

		((ReportStepWindow) window).getTimeTableModel().addRow(newRow);
		System.out.println("SKU: " + totalTime + ", " + uniqueSKUs);

		((ReportStepWindow) window).getCountTableModel().clearTable();

		int totalNumber2DImages = 0;
		int totalNumber3DImages = 0;
		int totalNumberProducts = 0;
		int totalNumberListedProducts = 0;
		int totalNumberCategories = 0;
		int totalNumberOptions = 0;
		int totalDeltaSVG = 0;
		int totalDeltaASE = 0;

		// Catalog names and Catalog objects come from two lists read at the same index, so both
		// lists must be in the same order and getCatalogs must be at least as long as
		// getListOfCatalogs.
		for (int currentIndex = 0; currentIndex < Registry.getClient()
				.getListOfCatalogs().size(); currentIndex++) {
			String catalog = Registry.getClient().getListOfCatalogs()
					.get(currentIndex);
			Catalog currentCatalog = Registry.getClient()
					.getCatalogs().get(currentIndex);
			ProductNode tree = currentCatalog.getProductTree();

			int currentNumberSVG = 0;
			// A catalog with no entry in the asset lists counts zero SVG and ASE files. A catalog
			// that has an entry must hold both a "2D" and a "3D" list, because their sizes are
			// read without a null check.
			if (Registry.getAssetLists().get(catalog) != null) {
				currentNumberSVG = ((Registry
								.getAssetLists().get(catalog)).get("2D"))
								.size();
			}
			
			int currentNumberASE = 0;
			if (Registry.getAssetLists().get(catalog) != null) {
				currentNumberASE = ((Registry
								.getAssetLists().get(catalog)).get("3D"))
								.size();
			}
			
			// Unique Products comes from the catalog's stored counts, while Listed Products and
			// categories come from walking its product tree, so the two product columns can
			// differ.
			int currentNumberProducts = currentCatalog.getCounts()
					.getNumberProducts();
			int currentNumberOptions = currentCatalog.getCounts()
					.getNumberOptions();
			int currentNumberListedProducts = tree.getDeepChildrenCount();
			int currentNumberListedCategory = tree.getCategoriesCount();

			totalNumberListedProducts = totalNumberListedProducts
					+ currentNumberListedProducts;
			totalNumberCategories = totalNumberCategories
					+ currentNumberListedCategory;
			totalNumberProducts = totalNumberProducts + currentNumberProducts;
			totalNumberOptions = totalNumberOptions + currentNumberOptions;
			totalNumber2DImages = totalNumber2DImages + currentNumberSVG;
			totalNumber3DImages = totalNumber3DImages + currentNumberASE;
			// A discrepancy is products minus images, so 50 products with 42 SVG files gives 8.
			// The value goes negative when a catalog has more images than products.
			totalDeltaSVG = totalDeltaSVG
					+ (currentNumberProducts - currentNumberSVG);
			totalDeltaASE = totalDeltaASE
			+ (currentNumberProducts - currentNumberASE);

			newRow = new Vector<String>();
			newRow.add(currentCatalog.getShortName());
			newRow.add(currentNumberProducts + "");
			newRow.add(currentNumberListedProducts + "");
			newRow.add(currentNumberListedCategory + "");
			newRow.add(currentNumberOptions + "");
			newRow.add(currentNumberSVG + "");
			newRow.add(currentNumberASE + "");
			newRow.add((currentNumberProducts - currentNumberSVG) + "");
			newRow.add((currentNumberProducts - currentNumberASE) + "");

			((ReportStepWindow) window).getCountTableModel().addRow(newRow);
		}

		newRow = new Vector<String>();
		newRow.add("Total");

		newRow.add(totalNumberProducts + "");
		newRow.add(totalNumberListedProducts + "");
		newRow.add(totalNumberCategories + "");
		newRow.add(totalNumberOptions + "");
		newRow.add(totalNumber2DImages + "");
		newRow.add(totalNumber3DImages + "");
		// The total row shows the summed discrepancies: per-catalog values of 10 and 5 show here
		// as 15.
		newRow.add(totalDeltaSVG + "");
		newRow.add(totalDeltaASE + "");

		((ReportStepWindow) window).getCountTableModel().addRow(newRow);
		((ReportStepWindow) window).getTimePerSKUText().setText(
				": "
						+ WizardUtility.round((totalTime / 1000)
								/ totalNumberProducts, 5) + " seconds");

		// Both tables are packed only after every row has been added, so the sizing sees their
		// final contents.
		WizardUtility.packColumns(((ReportStepWindow) window).getTimeTable(),
				5);
		WizardUtility.packColumns(((ReportStepWindow) window).getCountTable(),
				5);

	}

	/**
	 * This method and runStep both return false, and runAutomaticStep is empty, so this step has
	 * nothing to validate or execute.
	 */
	@Override
	public boolean errorTest() {
		return false;
	}

	@Override
	public boolean runStep() {
		return false;
	}

	@Override
	public void loadDataToSession(String file) {
	}

	@Override
	public void saveDataFromSession(BufferedWriter bw, int saveType) {
	}

	@Override
	public String statusText() {
		return null;
	}

	@Override
	public void updateInformation() {
	}

	@Override
	public void runAutomaticStep() {
	}

	/**
	 * Builds the whole export as one string. Each section has a title, a line of column names, and
	 * one line per row. Every value is followed by a comma, so every line ends with a trailing
	 * comma. The counts section comes after a blank line, and the time-per-SKU label text comes
	 * last.
	 */
	private void saveReport() {
		String text = "";
		text += "Processing\n";
		for (int i = 0; i < ((ReportStepWindow) window).getTimeTableModel()
				.getColumnCount(); i++) {
			text = text
					+ ((ReportStepWindow) window).getTimeTableModel()
							.getColumnName(i) + ",";
		}
		text += "\n";

		for (int i = 0; i < ((ReportStepWindow) window).getTimeTableModel()
				.getRowCount(); i++) {
			for (int k = 0; k < ((ReportStepWindow) window).getTimeTableModel()
					.getColumnCount(); k++) {
				// Time rows are read through the JTable, while count rows are read from the model.
				// A null cell is skipped with no placeholder, so the later values on that line
				// move one column left.
				if (((ReportStepWindow) window).getTimeTable().getValueAt(i, k) != null) {
					text += ((ReportStepWindow) window).getTimeTable()
							.getValueAt(i, k).toString()
							+ ",";
				}
			}
			text += "\n";
		}

		text += "\n";
		text += "Catalog Counts\n";

		for (int i = 0; i < ((ReportStepWindow) window).getCountTableModel()
				.getColumnCount(); i++) {
			text = text
					+ ((ReportStepWindow) window).getCountTableModel()
							.getColumnName(i) + ",";
		}
		text += "\n";

		for (int i = 0; i < ((ReportStepWindow) window).getCountTableModel()
				.getRowCount(); i++) {
			for (int k = 0; k < ((ReportStepWindow) window)
					.getCountTableModel().getColumnCount(); k++) {
				if (((ReportStepWindow) window).getCountTableModel()
						.getValueAt(i, k) != null) {
					text += ((ReportStepWindow) window).getCountTableModel()
							.getValueAt(i, k).toString()
							+ ",";
				}
			}
			text += "\n";
		}

		text += "\n";

		text += "Time per sku: " + ((ReportStepWindow) window).getTimePerSKUText().getText();

		// The file goes in the analysis folder, named with the client name plus "_Report.csv", so
		// saving again for the same client targets the same path.
		WizardUtility.writeFile(DirectoryStructure
				.getDataClientDateAnalysisFolder()
				+ File.separator
				+ Registry.getClient().getName() + "_Report.csv", text);
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// The event source is compared with the save button by identity, so any other event
		// reaching this listener is ignored.
		if (arg0.getSource() == ((ReportStepWindow) window).getSaveReportButton()) {
			saveReport();
		}
	}
}
