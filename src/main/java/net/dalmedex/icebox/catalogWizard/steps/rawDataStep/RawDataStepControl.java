/*
 * Drives the wizard step where each catalog's raw input locations are shown and edited in an
 * eight-column table: short name, a SIF folder, three SIF file names joined to that folder, an
 * XRef path and 2D and 3D asset paths. dataSetup copies each catalog's RawCatalogData from the
 * Registry client into the table, the buttons edit the cells in place, and updateInformation
 * copies the rows back as new RawCatalogData objects. errorTest checks the paths on disk before
 * the wizard moves on, and writeMissingFiles saves a similar report to a file. loadDataToSession
 * and saveDataFromSession move the same fields to and from the session XML under matching tag
 * names.
 */
package net.dalmedex.icebox.catalogWizard.steps.rawDataStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JTable;

import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.pojo.RawCatalogData;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.utility.XMLUtility;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;

public class RawDataStepControl extends AbstractStepControl implements ActionListener {

	/**
	 * Edit dialog, created on the first Edit press and reused after that; its OK button is routed
	 * back into actionPerformed.
	 */
	EditRawDataCatalogControl editCatalogDialog;

	public RawDataStepControl(String name) {
		super(name);

		// The window must exist before registerListeners, which casts it to RawDataStepWindow to
		// reach its buttons.
		window = new RawDataStepWindow();
		setIsRunnableStep(false);
		setHelpText(HelpText.RAW_DATA_STEP_HELP);
		registerListeners();
	}

	/**
	 * All four buttons share this object's actionPerformed, which tells them apart by event
	 * source.
	 */
	private void registerListeners() {
		((RawDataStepWindow) window).getEditButton().addActionListener(this);
		((RawDataStepWindow) window).getFillButton().addActionListener(this);
		((RawDataStepWindow) window).getClearRowButton().addActionListener(this);
		((RawDataStepWindow) window).getGenerateMissingFilesButton().addActionListener(this);
	}

	@Override
	public void dataSetup() {

		// The count is taken once and row 0 is removed that many times, because each removal
		// shifts the remaining rows up by one.
		int rows = ((RawDataStepWindow) window).getCatalogTable().getRowCount();

		for (int i = 0; i < rows; i++) {
			((RawDataStepWindow) window).getCatalogTableModel().removeRow(0);
		}

		int numCatalogs = Registry.getClient().getCatalogs().size();

		for (int i = 0; i < numCatalogs; i++) {

			RawCatalogData data = Registry.getClient().getCatalogs().get(i).getRawData();

			// Values go in the table's column order; RawDataStepWindow's columnsList defines the
			// same eight columns, and the other methods here read cells back by that position.
			ArrayList<Object> model = new ArrayList<Object>();

			model.add(Registry.getClient().getCatalogs().get(i).getShortName());
			model.add(data.getSifFolder());
			model.add(data.getSifFile1());
			model.add(data.getSifFile2());
			model.add(data.getSifFile3());
			model.add(data.getXrefFile());
			model.add(data.getAsset2DFile());
			model.add(data.getAsset3DFile());

			((RawDataStepWindow) window).getCatalogTableModel().addRow(model);
		}

		WizardUtility.packColumns(((RawDataStepWindow) window).getCatalogTable(), 5);
	}

	/**
	 * Returns true to block moving on. SIF files are checked as the SIF folder plus a separator
	 * plus the file name, while XRef and asset paths are checked as given. Each miss adds a
	 * message line and bumps errorCount; if any miss, a Yes/No dialog lists them and Yes turns the
	 * result to false.
	 */
	@Override
	public boolean errorTest() {
		boolean fail = false; // assume not
		int index = 0;
		int errorCount = 0;
		String msg = "";
		String fullMsg = "";

		for (int i = 0; i < ((RawDataStepWindow) window).getCatalogTable().getRowCount(); i++) {

			index = 0;

			String shortName = ((RawDataStepWindow) window).getCatalogTable().getValueAt(i, index++).toString();
			// The separator is appended here, so the three SIF names below are simply concatenated
			// onto the folder.
			String sifFolder = ((RawDataStepWindow) window).getCatalogTable().getValueAt(i, index++).toString() + File.separator;
			String sif1 = ((RawDataStepWindow) window).getCatalogTable().getValueAt(i, index++).toString();
			String sif2 = ((RawDataStepWindow) window).getCatalogTable().getValueAt(i, index++).toString();
			String sif3 = ((RawDataStepWindow) window).getCatalogTable().getValueAt(i, index++).toString();
			String xref = ((RawDataStepWindow) window).getCatalogTable().getValueAt(i, index++).toString();
			String asset2D = ((RawDataStepWindow) window).getCatalogTable().getValueAt(i, index++).toString();
			String asset3D = ((RawDataStepWindow) window).getCatalogTable().getValueAt(i, index++).toString();

			if (!WizardUtility.doesFileExist(sifFolder)) {
				fail = true;
				msg += shortName + " SIF folder: \t" + sifFolder + " does not exist.\n";
				errorCount++;
			}

			if (!WizardUtility.doesFileExist(sifFolder + sif1)) {
				fail = true;
				msg += shortName + " SIF1 file: \t" + sifFolder + sif1 + " does not exist.\n";
				errorCount++;

			}

			if (!WizardUtility.doesFileExist(sifFolder + sif2)) {
				fail = true;
				msg += shortName + " SIF2 file: \t" + sifFolder + sif2 + " does not exist.\n";
				errorCount++;

			}

			if (!WizardUtility.doesFileExist(sifFolder + sif3)) {
				fail = true;
				msg += shortName + " SIF3 file \t" + sifFolder + sif3 + " does not exist.\n";
				errorCount++;

			}

			if (!WizardUtility.doesFileExist(xref)) {
				fail = true;
				msg += shortName + " XRef file \t" + xref + " does not exist.\n";
				errorCount++;

			}

			if (!WizardUtility.doesFileExist(asset2D)) {
				fail = true;
				msg += shortName + " 2D Assets folder \t" + asset2D + " does not exist.\n";
				errorCount++;

			}

			if (!WizardUtility.doesFileExist(asset3D)) {
				fail = true;
				msg += shortName + " 3D Assets folder \t" + asset3D + " does not exist.\n";
				errorCount++;

			}

		}

		// Caps the dialog text: each line is appended before the check, and the loop breaks once i
		// passes 15, so indexes 0 to 16 are kept. With 20 errors the dialog shows 17 lines
		// followed by Total errors: 20.
		String[] parts = msg.split("\n");
		String shortMsg = "";

		for (int i = 0; i < parts.length; i++) {
			shortMsg += parts[i] + "\n";
			if (i > 15) {
				break;
			}
		}

		fullMsg = shortMsg + "Total errors: " + errorCount;

		// Set before the dialog, so the step keeps its error flag even when the user chooses to
		// continue.
		setHasErrors(fail);

		if (fail) {
			int response = WizardUtility.showYesNoDialog("Step Error", fullMsg + "\n\nContinue to next step anyway?");

			// A Yes lets the wizard move on despite the errors.
			if (response == javax.swing.JOptionPane.YES_OPTION)
				fail = false;

		}
		return fail;
	}

	/**
	 * Nothing to run; the constructor marks this step as not runnable.
	 */
	@Override
	public boolean runStep() {
		return false;
	}

	@Override
	public String statusText() {
		return null;
	}

	/**
	 * Writes each table row back to the catalog with that row's short name, as a fresh
	 * RawCatalogData built column by column in the order dataSetup filled. The catalog's verified
	 * flag is set from verifyTableData, so it is true only when every cell in the row is filled.
	 */
	@Override
	public void updateInformation() {
		
		for (int i = 0; i < ((RawDataStepWindow) window).getCatalogTable().getRowCount(); i++) {
			int index = 1;
			RawCatalogData data = new RawCatalogData();

			String shortName = ((RawDataStepWindow) window).getCatalogTable().getValueAt(i, 0).toString();

			data.setSifFolder(((RawDataStepWindow) window).getCatalogTable().getValueAt(i, index++).toString());
			data.setSifFile1(WizardUtility.getTableStringValue(((RawDataStepWindow) window).getCatalogTable(), i, index++));
			data.setSifFile2(WizardUtility.getTableStringValue(((RawDataStepWindow) window).getCatalogTable(), i, index++));
			data.setSifFile3(WizardUtility.getTableStringValue(((RawDataStepWindow) window).getCatalogTable(), i, index++));
			data.setXrefFolder(WizardUtility.getTableStringValue(((RawDataStepWindow) window).getCatalogTable(), i, index++));
			data.setAsset2DFile(WizardUtility.getTableStringValue(((RawDataStepWindow) window).getCatalogTable(), i, index++));
			data.setAsset3DFile(WizardUtility.getTableStringValue(((RawDataStepWindow) window).getCatalogTable(), i, index++));

			Registry.getClient().getCatalog(shortName).setInformationVerified(verifyTableData(((RawDataStepWindow) window).getCatalogTable(), i));
			
			if (Registry.getClient().getCatalog(shortName) != null) {
				Registry.getClient().getCatalog(shortName).setRawData(data);
			}
		}
	}

	/**
	 * Returns false at the first cell that is null or equals the empty string; a row with all
	 * cells set returns true.
	 */
	private boolean verifyTableData(JTable table, int row) {
		for (int i = 0; i < table.getColumnCount(); i++) {
			if (table.getValueAt(row, i) == null || table.getValueAt(row, i).equals("")) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Dispatches by comparing the event source with each known button. The dialog branch tests for
	 * null first because the dialog does not exist until Edit has been pressed once.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == ((RawDataStepWindow) window).getEditButton()) {

			int row = ((RawDataStepWindow) window).getCatalogTable().getSelectedRow();

			// -1 means no row is selected.
			if (row == -1) {
				return;
			}
			if (editCatalogDialog == null) {
				editCatalogDialog = new EditRawDataCatalogControl();
			}

			editCatalogDialog.getDialog().getOkButton().addActionListener(this);

			// Null cells are skipped, so the vector can be shorter than the column count, with
			// later values moving to earlier positions.
			Vector<String> rowData = new Vector<String>();

			for (int i = 0; i < ((RawDataStepWindow) window).getCatalogTable().getColumnCount(); i++) {
				String value = WizardUtility.getTableStringValue(((RawDataStepWindow) window).getCatalogTable(), row, i);

				if (value != null) {
					rowData.add(value);
				}
			}

			editCatalogDialog.getDialog().populateData(rowData);
			editCatalogDialog.getDialog().setVisible(true);

		} else if (e.getSource() == ((RawDataStepWindow) window).getFillButton()) {

			fillTable();
			WizardUtility.packColumns(((RawDataStepWindow) window).getCatalogTable(), 5);

		} else if (e.getSource() == ((RawDataStepWindow) window).getClearRowButton()) {

			WizardUtility.clearCatalogTableRows(((RawDataStepWindow) window).getCatalogTableModel(), ((RawDataStepWindow) window).getCatalogTable().getSelectedRows());

		} else if (editCatalogDialog != null && e.getSource() == editCatalogDialog.getDialog().getOkButton()) {

			// Writes into whichever row is selected at the moment OK is pressed.
			populateTable();
			WizardUtility.packColumns(((RawDataStepWindow) window).getCatalogTable(), 5);

		} else if (e.getSource() == ((RawDataStepWindow) window).getGenerateMissingFilesButton()) {
			writeMissingFiles();
		}

	}

	/**
	 * Asks for a target file, then writes a plain-text report with one block per row: the
	 * catalog's long name and short name, then a tab-indented line for each missing SIF file, XRef
	 * or asset path. Unlike errorTest, the SIF folder itself gets no line of its own. A null file
	 * from the dialog writes nothing.
	 */
	private void writeMissingFiles() {

		File file = WizardUtility.getFileFromDialog(this.window);

		if (file == null)
			return;

		JTable table = ((RawDataStepWindow) window).getCatalogTable();
		int index = 0;
		String msg = "Missing Files\n\n";

		for (int i = 0; i < table.getRowCount(); i++) {
			index = 0;

			String shortName = WizardUtility.getTableStringValue(table, i, index++);

			// The long name comes from the Registry catalog found by the row's short name.
			msg += "\t" + Registry.getClient().getCatalogByShortName(shortName).getLongName() + "(" + shortName + ")\n";

			String folder = WizardUtility.getTableStringValue(table, i, index++);
			String sif1 = WizardUtility.getTableStringValue(table, i, index++);
			String sif2 = WizardUtility.getTableStringValue(table, i, index++);
			String sif3 = WizardUtility.getTableStringValue(table, i, index++);
			String xrefFile = WizardUtility.getTableStringValue(table, i, index++);
			String asset2d = WizardUtility.getTableStringValue(table, i, index++);
			String asset3d = WizardUtility.getTableStringValue(table, i, index++);

			if (!WizardUtility.doesFileExist(folder + File.separator + sif1)) {
				msg += "\t\tSIF 1: " + sif1 + "\n";
			}

			if (!WizardUtility.doesFileExist(folder + File.separator + sif2)) {
				msg += "\t\tSIF 2: " + sif2 + "\n";
			}

			if (!WizardUtility.doesFileExist(folder + File.separator + sif3)) {
				msg += "\t\tSIF 3: " + sif3 + "\n";
			}

			if (!WizardUtility.doesFileExist(xrefFile)) {
				msg += "\t\tXRef: " + xrefFile + "\n";
			}

			if (!WizardUtility.doesFileExist(asset2d)) {
				msg += "\t\t2D Assets: " + asset2d + "\n";
			}

			if (!WizardUtility.doesFileExist(asset3d)) {
				msg += "\t\t3D Assets: " + asset3d + "\n";
			}

			// A blank line ends each block; a row with nothing missing still gets its header.
			msg += "\n";
		}
		
		WizardUtility.writeFile(file.getAbsolutePath(), msg);

	}

	/**
	 * Copies the selected row's columns 1 to 7 into every row, the selected one included, passing
	 * each value through WizardUtility.replaceIgnoreCase with the selected and target short names.
	 * Column 0 is never written, so short names stay put, and existing values in other rows are
	 * overwritten.
	 */
	private void fillTable() {

		String shortName = "";
		int index = 0;

		/*
		 * No rows, nothing to be done.
		 */
		if (((RawDataStepWindow) window).getCatalogTable().getRowCount() <= 0) {
			return;
		}

		int row = ((RawDataStepWindow) window).getCatalogTable().getSelectedRow();

		/*
		 * No row selected, nothing to fill from.
		 */
		if (row < 0) {
			return;
		}

		shortName = WizardUtility.getTableStringValue(((RawDataStepWindow) window).getCatalogTable(), row, index++);
		
		// The selected row is read into a list first, because the loop below also rewrites that
		// row and must not read back its own changed cells.
		ArrayList<String> currentValues = new ArrayList<String>();

		int cols = ((RawDataStepWindow) window).getCatalogTable().getColumnCount();

		for (int c = 0; c < cols; c++) {
			String value = WizardUtility.getTableStringValue(((RawDataStepWindow) window).getCatalogTable(), row, c);
			currentValues.add(value);
		}

		int rows = ((RawDataStepWindow) window).getCatalogTable().getRowCount();

		for (int i = 0; i < rows; i++) {
			String fillShortName = WizardUtility.getTableStringValue(((RawDataStepWindow) window).getCatalogTable(), i, 0);

			index = 1;

			for (int c = 1; c < cols; c++) {
				// Copy the selected row's value, swapping in this row's short name.
				String test = WizardUtility.replaceIgnoreCase(currentValues.get(c), shortName, fillShortName);
				((RawDataStepWindow) window).getCatalogTableModel().setValueAt(test, i, c);

			}
		}
	}
	
	/**
	 * Copies the edit dialog's seven text fields into columns 1 to 7 of the selected row; column 0
	 * is left alone, and with no selection nothing is written.
	 */
	private void populateTable() {

		String sifFolder = editCatalogDialog.getDialog().getSifFileLocationText().getText();
		String sif1 = editCatalogDialog.getDialog().getSifFile1LocationText().getText();
		String sif2 = editCatalogDialog.getDialog().getSifFile2LocationText().getText();
		String sif3 = editCatalogDialog.getDialog().getSifFile3LocationText().getText();
		String xref = editCatalogDialog.getDialog().getXrefFileLocationText().getText();
		String asset2D = editCatalogDialog.getDialog().getAsset2DText().getText();
		String asset3D = editCatalogDialog.getDialog().getAsset3DText().getText();

		int row = ((RawDataStepWindow) window).getCatalogTable().getSelectedRow();

		if (row == -1) {
			return;
		}

		int index = 1;

		((RawDataStepWindow) window).getCatalogTableModel().setValueAt(sifFolder, row, index++);
		((RawDataStepWindow) window).getCatalogTableModel().setValueAt(sif1, row, index++);
		((RawDataStepWindow) window).getCatalogTableModel().setValueAt(sif2, row, index++);
		((RawDataStepWindow) window).getCatalogTableModel().setValueAt(sif3, row, index++);
		((RawDataStepWindow) window).getCatalogTableModel().setValueAt(xref, row, index++);
		((RawDataStepWindow) window).getCatalogTableModel().setValueAt(asset2D, row, index++);
		((RawDataStepWindow) window).getCatalogTableModel().setValueAt(asset3D, row, index++);
	}

	@Override
	public void setupOnTabSelection() {

	}

	@Override
	public void runAutomaticStep() {

	}

	/**
	 * Reads the raw_data segment, then each raw_catalog inside it, and sets the fields on the
	 * catalog the Registry returns for the stored short name. The RawCatalogData already on each
	 * catalog is updated in place rather than replaced.
	 */
	@Override
	public void loadDataToSession(String xmlFile) {
		String segment = "";

		segment = XMLUtility.readXMLSegment("raw_data", xmlFile);
		ArrayList<String> rawCatalogs = XMLUtility.getAllOccurences("raw_catalog", segment);

		for (int i = 0; i < rawCatalogs.size(); i++) {
			String shortName = XMLUtility.readXMLSegment("catalog_short_name", rawCatalogs.get(i));
			Catalog catalog = Registry.getClient().getCatalog(shortName);

			catalog.getRawData().setSifFolder(XMLUtility.readXMLSegment("raw_sif_location", rawCatalogs.get(i)));
			catalog.getRawData().setSifFile1(XMLUtility.readXMLSegment("raw_sif1", rawCatalogs.get(i)));
			catalog.getRawData().setSifFile2(XMLUtility.readXMLSegment("raw_sif2", rawCatalogs.get(i)));
			catalog.getRawData().setSifFile3(XMLUtility.readXMLSegment("raw_sif3", rawCatalogs.get(i)));
			catalog.getRawData().setXrefFolder(XMLUtility.readXMLSegment("raw_xref_location", rawCatalogs.get(i)));
			catalog.getRawData().setAsset2DFile(XMLUtility.readXMLSegment("raw_2d", rawCatalogs.get(i)));
			catalog.getRawData().setAsset3DFile(XMLUtility.readXMLSegment("raw_3d", rawCatalogs.get(i)));
		}
	}

	/**
	 * Writes one raw_catalog child per Registry catalog, in Registry order, each with the short
	 * name and seven location values. Nesting is given by depth: +1 for raw_data, +2 per catalog
	 * and +3 per value line, each start paired with an end at the same depth.
	 */
	@Override
	public void saveDataFromSession(BufferedWriter writer, int depth) {
		XMLUtility.startXMLSegment(writer, "raw_data", depth + 1);

		for (int i = 0; i < Registry.getClient().getCatalogs().size(); i++) {

			Catalog catalog = Registry.getClient().getCatalogs().get(i);
			RawCatalogData data = catalog.getRawData();

			XMLUtility.startXMLSegment(writer, "raw_catalog", depth + 2);
			XMLUtility.writeXMLLine(writer, "catalog_short_name", catalog.getShortName(), depth + 3);
			XMLUtility.writeXMLLine(writer, "raw_sif_location", data.getSifFolder(), depth + 3);
			XMLUtility.writeXMLLine(writer, "raw_sif1", data.getSifFile1(), depth + 3);
			XMLUtility.writeXMLLine(writer, "raw_sif2", data.getSifFile2(), depth + 3);
			XMLUtility.writeXMLLine(writer, "raw_sif3", data.getSifFile3(), depth + 3);
			XMLUtility.writeXMLLine(writer, "raw_xref_location", data.getXrefFile(), depth + 3);
			XMLUtility.writeXMLLine(writer, "raw_2d", data.getAsset2DFile(), depth + 3);
			XMLUtility.writeXMLLine(writer, "raw_3d", data.getAsset3DFile(), depth + 3);

			XMLUtility.endXMLSegment(writer, "raw_catalog", depth + 2);

		}

		XMLUtility.endXMLSegment(writer, "raw_data", depth + 1);
	}
}
