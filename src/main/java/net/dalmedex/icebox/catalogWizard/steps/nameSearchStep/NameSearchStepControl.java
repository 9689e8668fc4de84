/*
 * Drives the catalog long-name step. dataSetup fills three parallel tables from the registry's
 * catalog list. Selection listeners keep those tables in step and show the opening text of a
 * chosen source file, and the two Select buttons write a long name into the selected catalog's
 * row. updateInformation copies the table values back onto the Catalog objects by short name.
 * saveDataFromSession and loadDataToSession round-trip the same name pairs through one XML
 * segment. Row i of the catalog and long-name tables belongs to the i-th registry catalog, while
 * file rows 2i and 2i+1 hold its SIF path and cross-reference file.
 */
package net.dalmedex.icebox.catalogWizard.steps.nameSearchStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.utility.XMLUtility;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;

/**
 * This step lets the user set the long name of each catalog, either from the text of a source file or by manual entry.
 */
public class NameSearchStepControl extends AbstractStepControl implements ActionListener, ListSelectionListener, TableModelListener {

	/**
	 * Constructor
	 * @param name - The name of step
	 */
	public NameSearchStepControl(String name) {
		super(name);
		this.window = new NameSearchStepWindow();

		setIsRunnableStep(false);
		setHelpText(HelpText.NAME_SEARCH_STEP_HELP);
		// Must come after the window assignment, because registerListeners reaches into
		// this.window for its buttons and tables.
		registerListeners();
	}
	
	/**
	 * This will register object to listeners
	 */
	private void registerListeners() {
		((NameSearchStepWindow) this.window).getSelectButton().addActionListener(this);
		((NameSearchStepWindow) this.window).getPossibleFileList().getSelectionModel().addListSelectionListener(this);
		((NameSearchStepWindow) this.window).getCatalogsList().getSelectionModel().addListSelectionListener(this);
		((NameSearchStepWindow) this.window).getManualSelectButton().addActionListener(this);
	}
	
	public void setupOnTabSelection() {
	}
	
	public void dataSetup() {
		
		// Clear the Possible File List
		((NameSearchStepWindow) this.window).getPossibleFileListModel().clearTable();
		((NameSearchStepWindow) this.window).getCatalogsListModel().clearTable();
		((NameSearchStepWindow) this.window).getLongNameListModel().clearTable();
		

		// Each catalog adds two rows to the possible-file table and one row to each of the other
		// two tables; valueChanged relies on this two-to-one row mapping. For example, three
		// catalogs give six file rows but three catalog rows and three name rows.
		for (int i = 0; i < Registry.getClient().getCatalogs().size(); i++) {
			Catalog e = Registry.getClient().getCatalogs().get(i);
			
			// Pull Sif file list
			Vector row = new Vector();
			// The SIF path joins the catalog's SIF folder and first SIF file with the platform
			// path separator.
			row.add(e.getRawData().getSifFolder() + File.separator + e.getRawData().getSifFile1());
			((NameSearchStepWindow) this.window).getPossibleFileListModel().addRow(row);

			// Pull Xref file list
			Vector row2 = new Vector();
			row2.add(e.getRawData().getXrefFile());
			((NameSearchStepWindow) this.window).getPossibleFileListModel().addRow(row2);
			
			// Catalogs
			Vector row3 = new Vector();
			row3.add(e.getShortName());
			((NameSearchStepWindow) this.window).getCatalogsListModel().addRow(row3);
			
			// Names
			Vector row4 = new Vector();
			row4.add(e.getLongName());
			((NameSearchStepWindow) this.window).getLongNameListModel().addRow(row4);
		}
		
		// Both selections are guarded by row count because JTable.setRowSelectionInterval throws
		// on a row index that doesn't exist, as it would for an empty table.
		if (((NameSearchStepWindow) this.window).getCatalogsListModel().getRowCount() > 0) {
			((NameSearchStepWindow)this.window).getCatalogsList().setRowSelectionInterval(0, 0);
		}
		
		if (((NameSearchStepWindow) this.window).getPossibleFileListModel().getRowCount() > 0) {
			((NameSearchStepWindow)this.window).getPossibleFileList().setRowSelectionInterval(0, 0);
		}
	}	

	public boolean errorTest() {
		return false;
	}

	public boolean runStep() {
		return false;
	}

	public String statusText() {
		return null;
	}

	/**
	 * Pairs each catalog-table row with the long-name row at the same index. When the registry has
	 * a catalog with that short name, the trimmed long name is stored on it; rows whose short name
	 * the registry doesn't return are skipped.
	 */
	public void updateInformation() {
		
		// Update the Data in the data objects
		for (int i = 0; i < ((NameSearchStepWindow) this.window).getCatalogsListModel().getRowCount(); i++) {
			String catalog = WizardUtility.getTableStringValue(((NameSearchStepWindow) this.window).getCatalogsList(), i,0);
			String longname = WizardUtility.getTableStringValue(((NameSearchStepWindow) this.window).getLongNameList(), i, 0);
			
			if (Registry.getClient().getCatalog(catalog) != null) {
				Registry.getClient().getCatalog(catalog).setLongName(longname.trim());					
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Both buttons make the same write, the trimmed text into the long-name model at the
		// selected catalog's row. They differ only in the source: the text highlighted in the file
		// text area, or the manual entry field. Null or blank text returns early and leaves the
		// current name unchanged.
		if (e.getSource() == ((NameSearchStepWindow) this.window).getSelectButton()) {
			String value = ((NameSearchStepWindow) this.window).getTextArea().getSelectedText();
			if (value == null || value.trim().equals(""))
				return;
			// The catalog table's selected index serves directly as the long-name row, since the
			// two tables are filled in the same order.
			int selectedRow = ((NameSearchStepWindow) this.window).getCatalogsList().getSelectedRow();
			((NameSearchStepWindow) this.window).getLongNameListModel().setValueAt(value.trim(), selectedRow, 0);
		}
		else if (e.getSource() == ((NameSearchStepWindow) this.window).getManualSelectButton()) {
			String value = ((NameSearchStepWindow) this.window).getManualEntryText().getText();
			if (value == null || value.trim().equals(""))
				return;			
			int selectedRow = ((NameSearchStepWindow) this.window).getCatalogsList().getSelectedRow();
			((NameSearchStepWindow) this.window).getLongNameListModel().setValueAt(value.trim(), selectedRow, 0);			
		}	
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Selection in the Possible File List Control
		if(!e.getValueIsAdjusting()) {
			// Events flagged as still adjusting are skipped, so each branch runs once per settled
			// selection. The listener is registered on selection models rather than tables, which
			// is why the source is compared against getSelectionModel().
			if (e.getSource() == ((NameSearchStepWindow) this.window).getPossibleFileList().getSelectionModel()) {
				// Row From Possible List Box
				int row = ((NameSearchStepWindow) this.window).getPossibleFileList().getSelectedRow();	
				if (((NameSearchStepWindow) this.window).getPossibleFileList().getSelectedRow() != -1) {	
					
					// File Location
					String folder = WizardUtility.getTableStringValue(((NameSearchStepWindow) this.window).getPossibleFileList(), row,0);
		
					// A missing path is reported inside the text area itself instead of raising an
					// error, so the user can still pick another source.
					if (WizardUtility.doesFileExist(folder)) {
						// The file text is read with the limit 50, and the caret is moved to
						// position 0 so the view starts at the top of the text.
						String data = WizardUtility.readFile(folder, 50);
						((NameSearchStepWindow) this.window).getTextArea().setText(data);
						((NameSearchStepWindow) this.window).getTextArea().setCaretPosition(0);
					}
					else {
						((NameSearchStepWindow) this.window).getTextArea().setText("File " + folder + " not found.");
						((NameSearchStepWindow) this.window).getTextArea().setCaretPosition(0);
					}
				}
			}
			else if (e.getSource() == ((NameSearchStepWindow) this.window).getCatalogsList().getSelectionModel()) {
				if (((NameSearchStepWindow) this.window).getCatalogsList().getSelectedRow() != -1) {
					// Catalog row r maps to long-name row r and file row 2r, its SIF file. For
					// example, selecting the third catalog (row 2) selects file row 4. When that
					// file row changes, the file branch above fires and loads the file's text.
					int row = ((NameSearchStepWindow) this.window).getCatalogsList().getSelectedRow();
					
					// This will highlight related data in the 3 lists.
					((NameSearchStepWindow) this.window).getLongNameList().setRowSelectionInterval(row, row);
					((NameSearchStepWindow) this.window).getLongNameList().scrollRectToVisible(((NameSearchStepWindow) this.window).getLongNameList().getCellRect(row, 0, true));
					
					((NameSearchStepWindow) this.window).getPossibleFileList().setRowSelectionInterval((row * 2), (row * 2));
					((NameSearchStepWindow) this.window).getPossibleFileList().scrollRectToVisible(((NameSearchStepWindow) this.window).getPossibleFileList().getCellRect((row * 2), 0, true));	
					
				}
			}
		}		
	}

	/*
	 * (non-Javadoc)
	 * @see net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl#runAutomaticStep()
	 */
	public void runAutomaticStep() {
		// Only writes a console line; no catalog data or table is changed.
		System.out.println("Settings run auto");
	}

	/** 
	 * This will read a xml segment pulling the important data.
	 * 
	 * @param data the string of data.
	 */
	@Override
	public void loadDataToSession(String data) {
		// Reads the catalog_long_names segment and collects every short-name tag and every
		// long-name tag in document order. The two lists are then paired by index, so the i-th
		// short name receives the i-th long name, which matches the alternating order that
		// saveDataFromSession writes.
		String longNames = XMLUtility.readXMLSegment("catalog_long_names", data);
		
		// Pull All of The Catalog Short Names
		ArrayList catalogShortNames = XMLUtility.getAllOccurences("catalog_short_name", longNames);
		ArrayList catalogLongNames = XMLUtility.getAllOccurences("catalog_long_name", longNames);
		
		for (int i = 0; i < catalogShortNames.size(); i++) {
			Registry.getClient().getCatalogByShortName((String) catalogShortNames.get(i)).setLongName( (String) catalogLongNames.get(i) );
		}
	}

	/**
	 * Writes the short and long name of each catalog as an xml segment.
	 * 
	 * @param bw
	 * @param indentLevel
	 */
	@Override
	public void saveDataFromSession(BufferedWriter bw, int indentLevel) {
		// The segment is nested one level below the caller's indent, with each name pair one level
		// deeper. The tag names must stay identical to those that loadDataToSession reads back.
		XMLUtility.startXMLSegment(bw, "catalog_long_names", indentLevel + 1);
		
		// Loops through each of the catalog short names
		for (int i = 0; i < Registry.getClient().getCatalogs().size(); i++) {
			XMLUtility.writeXMLLine(bw, "catalog_short_name", Registry.getClient().getCatalogs().get(i).getShortName(), indentLevel + 2);
			XMLUtility.writeXMLLine(bw, "catalog_long_name", Registry.getClient().getCatalogs().get(i).getLongName(), indentLevel + 2);
		}
		
		XMLUtility.endXMLSegment(bw, "catalog_long_names", indentLevel + 1);
	}


	public void tableChanged(TableModelEvent event) {
		
	}

}
