/*
 * Runs a wizard step that gathers SIF and cross-reference file settings for each catalog in a
 * table, stores them on the client's catalogs and starts an import for each catalog. dataSetup
 * builds one row per registry catalog from its saved SIF data, falling back to folder defaults and
 * the catalog's raw data. The buttons edit one row in a dialog, copy the first row's values into
 * rows with an empty location, or clear rows. runStep calls updateInformation to copy every row
 * back onto its catalog, then writes an import file per catalog and runs the import on each
 * written path. loadDataToSession and saveDataFromSession read and write the same fields per
 * catalog as XML under working_data.
 */
package net.dalmedex.icebox.catalogWizard.steps.SIFImportStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.catalogWizard.constants.DirectoryStructure;
import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.pojo.RawCatalogData;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.utility.XMLUtility;
import net.dalmedex.icebox.catalogWizard.wrapper.ImportSIF;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.SIFData;

public class SIFImportControl extends AbstractStepControl implements ActionListener
{
	/**
	 * Created empty in the constructor; this class only hands these two objects to ImportSIF in
	 * runStep, because the locals in updateInformation, dataSetup and saveDataFromSession shadow
	 * them.
	 */
	private final Catalog product;
	private final SIFData sifData;
	
	/**
	 * Null until Edit is first clicked with a row selected; it then holds the latest dialog, whose
	 * OK button actionPerformed matches on and whose fields getData reads.
	 */
	private EditSIFControl editSifDialog;

    public SIFImportControl(String stepName)
    {
        super(stepName);
        
        // The window has to be assigned before registerListeners, which casts it to
        // SIFImportWindow to reach its three buttons.
        this.window = new SIFImportWindow();
        
        this.registerListeners();
        
        this.setHelpText(HelpText.SIF_IMPORT_HELP);
        
        product = new Catalog();
        sifData = new SIFData();
    }
    
    private void registerListeners()
    {
    	((SIFImportWindow)window).getEditButton().addActionListener(this);
    	((SIFImportWindow)window).getFillButton().addActionListener(this);
    	((SIFImportWindow)window).getClearRowButton().addActionListener(this);
    }
    
    @Override
    public void setupOnTabSelection()
    {
    	
    }

	@Override
    public boolean runStep()
    {
    	// Copies the table onto the registry catalogs first, so any edits made in the table are in
    	// place before the import files are written.
    	updateInformation();
		
		markStartTime();

		ImportSIF sif = new ImportSIF();

		// One import per registry catalog; when writeImport returns null for a catalog,
		// runSIFImport is skipped for it and the loop goes on to the next.
		for(int index = 0; index < Registry.getClient().getCatalogs().size(); index++)
		{
			sif.setProduct(product);	//Catalog Data
			sif.setSIFData(sifData);	//SIF Data
			
			String xmlPath = sif.writeImport(Registry.getClient().getCatalogs().get(index));
			
			if(xmlPath != null)
				sif.runSIFImport(xmlPath, Registry.getClient().getCatalogCreateDate());
		}
		
		markEndTime();

       return false;
    }

    @Override
    public boolean errorTest()
    {
        return false;
    }

    @Override
    public String statusText()
    {
        return null;
    }

	@Override
	public void updateInformation() 
	{
		// Columns are read by position in the order SIFImportWindow declares them: 0 Catalog, 1
		// SIF Location, 2 to 4 SIF 1 to 3, 5 XRef Location, 6 XRef, 7 Parser; every cell must be
		// non-null because toString is called on it.
		for(int i = 0; i < ((SIFImportWindow)window).getSifTable().getRowCount(); i++)
		{
			// Reset for each row and advanced after every read, so the successive getValueAt calls
			// walk columns 1 to 7 from left to right.
			int index = 1;
			
			SIFData sifData = new SIFData();
			
			String catalogName = ((SIFImportWindow)window).getSifTable().getValueAt(i, 0).toString();
			
			// The single SIF location is stored as all three paths, so the three SIF files of a
			// catalog share one folder.
			String path = ((SIFImportWindow)window).getSifTable().getValueAt(i, index++).toString();
			sifData.setPath1(path);
			sifData.setPath2(path);
			sifData.setPath3(path);
			
			sifData.setFile1(((SIFImportWindow)window).getSifTable().getValueAt(i, index++).toString());
			sifData.setFile2(((SIFImportWindow)window).getSifTable().getValueAt(i, index++).toString());
			sifData.setFile3(((SIFImportWindow)window).getSifTable().getValueAt(i, index++).toString());
			
			sifData.setXrefPath(((SIFImportWindow)window).getSifTable().getValueAt(i, index++).toString());
			sifData.setXrefFile(((SIFImportWindow)window).getSifTable().getValueAt(i, index++).toString());
			
			sifData.setParser(((SIFImportWindow)window).getSifTable().getValueAt(i, index++).toString());
			
			String shortName = ((SIFImportWindow)window).getSifTable().getValueAt(i, 0).toString();
			
			// A row whose catalog name matches no registry catalog is skipped; a matching catalog
			// gets a freshly built SIFData that replaces the one it had.
			if(Registry.getClient().getCatalog(catalogName) != null)
			{
				Registry.getClient().getCatalog(catalogName).setShortName(shortName);
				Registry.getClient().getCatalog(catalogName).setSd(sifData);
			}
		}
	}
	
	
    @Override
    public void dataSetup()
    {
    	// The count is taken before deleting because each removal shrinks the table; row 0 is
    	// removed that many times, so three rows mean three removals of row 0.
    	int rowCount = ((SIFImportWindow)window).getSifTable().getRowCount();
    	
    	//Removes Rows From Table
    	for(int i = 0; i < rowCount; i++)
    		((SIFImportWindow)window).getSifTableModel().removeRow(0);
    	
		for(int index = 0; index < Registry.getClient().getCatalogs().size(); index++)
		{
			Catalog product = Registry.getClient().getCatalogs().get(index);
			RawCatalogData rawData = Registry.getClient().getCatalogs().get(index).getRawData();
			    		
    		File xrefFile;
    		
    		Vector<Object> tableData = new Vector<Object>();
    		
    		//Product Short Name
    		tableData.add(product.getShortName());
    		
    		//Set Master SIF File Location
    		String sifFilePath = product.getSd().getPath1();
    		// Each field prefers the value saved on the catalog; an empty one falls back to the
    		// client SIF folder for the location or to the raw catalog data for the file names.
    		// The saved values must be non-null, since equals is called on them.
    		if(sifFilePath.equals("")) 
    			sifFilePath = DirectoryStructure.getDataClientDateSIFFolder();
    		tableData.add(sifFilePath);
    		
    		String sifFile1 = product.getSd().getFile1();
    		if(sifFile1.equals("")) sifFile1 = rawData.getSifFile1();
    		tableData.add(sifFile1);
    		
    		String sifFile2 = product.getSd().getFile2();
    		if(sifFile2.equals("")) sifFile2 = rawData.getSifFile2();
    		tableData.add(sifFile2);
    		
    		String sifFile3 = product.getSd().getFile3();
    		if(sifFile3.equals("")) sifFile3 = rawData.getSifFile3();
    		tableData.add(sifFile3);
    		
    		// Only the last element of the raw data's cross-reference path is used as the default
    		// file name, so a path of /data/in/items.xref gives items.xref.
    		xrefFile = new File(rawData.getXrefFile());
    		String xrefFolder = product.getSd().getXrefPath();
    		if(xrefFolder.equals(""))
    			xrefFolder = DirectoryStructure.getDataClientDateXRefFolder();
    		tableData.add(xrefFolder);
    		
    		String xref = product.getSd().getXrefFile();
    		if(xref.equals(""))
	    		xref = xrefFile.getName();
    		tableData.add(xref);
    		
    		String parser = product.getSd().getParser();
    		// A fixed parser name is used when the catalog has none saved.
    		if(parser.equals("")) parser = "AllSteelSIFParser";
    		tableData.add(parser);
    		
    		//Add All Of The Data To The Table
    		((SIFImportWindow)window).getSifTableModel().addRow(tableData);
		}
		
		WizardUtility.packColumns(((SIFImportWindow)window).getSifTable(), 5);
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
		// Each button is recognised by comparing the event source; getSelectedRow returns -1 when
		// no row is selected, which shows a warning instead of opening the dialog.
		if(e.getSource() == ((SIFImportWindow)window).getEditButton())
		{
			Vector<String> dataVector = null;
			
			if(((SIFImportWindow)window).getSifTable().getSelectedRow() != -1)
			{
				dataVector = findTableData(((SIFImportWindow)window).getSifTable().getSelectedRow());
				
				// A new dialog is made on each click and prefilled from the selected row; this
				// controller listens to its OK button so that OK leads to getData.
				editSifDialog = new EditSIFControl();
				
				if(dataVector != null)
					editSifDialog.getDialog().populateData(dataVector);
				
				editSifDialog.getDialog().getOkButton().addActionListener(this);
			}
			else
			{
		        IceOptionPane.showMessageDialog(window, "Please select a catalog to edit", "SIF Import Error", JOptionPane.WARNING_MESSAGE);
			}
		}
		else if(editSifDialog != null && e.getSource() == editSifDialog.getDialog().getOkButton())
		{
			// Writes the dialog values into the selected row and onto the matching catalog.
			getData();
		}
		else if(e.getSource() == ((SIFImportWindow)window).getFillButton())
		{
			fillTable();
			WizardUtility.packColumns(((SIFImportWindow)window).getSifTable(), 5);
		}
		else if(e.getSource() == ((SIFImportWindow)window).getClearRowButton())
		{
			// Acts on every selected row, not only the first.
			WizardUtility.clearCatalogTableRows(((SIFImportWindow)window).getSifTableModel(), ((SIFImportWindow)window).getSifTable().getSelectedRows());
		}
    }
    
	/**
	 * Uses row 0 as a template: every row whose SIF location cell is empty gets columns 1 to 7
	 * from row 0, with row 0's catalog name replaced case-insensitively by the row's own name. For
	 * example, with row 0 named ABC at /sif/ABC and row 3 named XYZ with an empty location, row 3
	 * gets /sif/XYZ.
	 */
	private void fillTable()
	{
		int colIndex = 0;
		JTable table = ((SIFImportWindow)window).getSifTable();
		
		int rowCount = table.getRowCount();
		
		// With no rows there is no template to copy from.
		if (rowCount <= 0)
			return;
		
		String id = 	WizardUtility.getTableStringValue(table, 0, colIndex++);
		String sifLoc = WizardUtility.getTableStringValue(table, 0, colIndex++);
		String sif1 = 	WizardUtility.getTableStringValue(table, 0, colIndex++);
		String sif2 = 	WizardUtility.getTableStringValue(table, 0, colIndex++);
		String sif3 = 	WizardUtility.getTableStringValue(table, 0, colIndex++);
		String xpath = 	WizardUtility.getTableStringValue(table, 0, colIndex++);
		String xref = 	WizardUtility.getTableStringValue(table, 0, colIndex++);
		String parser = WizardUtility.getTableStringValue(table, 0, colIndex++);
		
		for(int i = 0; i < rowCount; i++)
		{
			String replacer = WizardUtility.getTableStringValue(table, i, 0);
			
			// Writing starts at column 1, so the catalog name in column 0 is never overwritten.
			colIndex = 1;
			
			// Only a location cell that is exactly empty triggers the fill; any other text, even
			// blanks, keeps the whole row unchanged.
			if(WizardUtility.getTableStringValue(table, i, 1) != null && WizardUtility.getTableStringValue(table, i, 1).equals(""))
	    	{
				((SIFImportWindow)window).getSifTableModel().setValueAt(WizardUtility.replaceIgnoreCase(sifLoc, id, replacer), i, colIndex++);
				((SIFImportWindow)window).getSifTableModel().setValueAt(WizardUtility.replaceIgnoreCase(sif1, id, replacer), i, colIndex++);
				((SIFImportWindow)window).getSifTableModel().setValueAt(WizardUtility.replaceIgnoreCase(sif2, id, replacer), i, colIndex++);
				((SIFImportWindow)window).getSifTableModel().setValueAt(WizardUtility.replaceIgnoreCase(sif3, id, replacer), i, colIndex++);
				((SIFImportWindow)window).getSifTableModel().setValueAt(WizardUtility.replaceIgnoreCase(xpath, id, replacer), i, colIndex++);
				((SIFImportWindow)window).getSifTableModel().setValueAt(WizardUtility.replaceIgnoreCase(xref, id, replacer), i, colIndex++);
				((SIFImportWindow)window).getSifTableModel().setValueAt(WizardUtility.replaceIgnoreCase(parser, id, replacer), i, colIndex++);
	    	}
		}
	}
    
    /**
     * Returns the string form of every model column for the row, in column order, which is the
     * order the edit dialog is populated from.
     */
    private Vector<String> findTableData(int row)
    {
    	Vector<String> data = new Vector<String>();
    	
    	for(int i = 0; i < ((SIFImportWindow)window).getSifTableModel().getColumnCount(); i++)
    	{
    		data.add(((SIFImportWindow)window).getSifTableModel().getValueAt(row, i).toString());
    	}
    	
    	return data;
    }
    
    private void getData()
    {
    	// Built in table column order, so it can be inserted as a row directly and read back below
    	// by position.
    	Vector<String> updatedData = new Vector<String>();
    	
    	//Sets Row Data
    	updatedData.add(editSifDialog.getDialog().getCatalogText().getText());
    	updatedData.add(editSifDialog.getDialog().getSifFileLocationText().getText());
    	updatedData.add(editSifDialog.getDialog().getSifFile1NameText().getText());
    	updatedData.add(editSifDialog.getDialog().getSifFile2NameText().getText());
    	updatedData.add(editSifDialog.getDialog().getSifFile3NameText().getText());
    	updatedData.add(editSifDialog.getDialog().getXrefFileLocationText().getText());
    	updatedData.add(editSifDialog.getDialog().getXrefFileNameText().getText());
    	updatedData.add(editSifDialog.getDialog().getParserText().getSelectedItem().toString());
    	
    	//Finds current selected row and removes data from it
    	int row = ((SIFImportWindow)window).getSifTable().getSelectedRow();
    	((SIFImportWindow)window).getSifTableModel().removeRow(row);
    	
    	//Inserts new data into the row
    	((SIFImportWindow)window).getSifTableModel().insertRow(row, updatedData);
    	
    	//Update the catalog of the edited row
    	Catalog tCat = Registry.getClient().getCatalogs().get(row);
    	
    	// As in updateInformation, the one location value is stored as all three paths.
    	tCat.getSd().setPath1(updatedData.get(1).toString());
    	tCat.getSd().setPath2(updatedData.get(1).toString());
    	tCat.getSd().setPath3(updatedData.get(1).toString());
    	
    	tCat.getSd().setFile1(updatedData.get(2).toString());
    	tCat.getSd().setFile2(updatedData.get(3).toString());
    	tCat.getSd().setFile3(updatedData.get(4).toString());
    	
    	tCat.getSd().setXrefPath(updatedData.get(5).toString());
    	tCat.getSd().setXrefFile(updatedData.get(6).toString());
    	
    	tCat.getSd().setParser(updatedData.get(7).toString());
    }

    @Override
    public void loadDataToSession(String section)
    {
		// Each catalog segment holds the same eight child elements that saveDataFromSession
		// writes.
		ArrayList<String> catalogDataList;
		String shortName, sifPath, sif1, sif2, sif3, parser, xrefPath, xrefFile;
		
		//catalogDataList contains every catalog segment within the working_data segment of the xml
		catalogDataList = XMLUtility.getAllOccurences(	"catalog", XMLUtility.readXMLSegment("working_data", section));
		
		for(int i = 0; i < catalogDataList.size(); i++)
		{
			//Reads the children of the catalog segment
			shortName = XMLUtility.readXMLSegment(	"catalog_short_name",	catalogDataList.get(i));
			sifPath = XMLUtility.readXMLSegment(	"sif_location",			catalogDataList.get(i));
			
			// The catalog is looked up by short name for every field, so each saved short name
			// must match a catalog already loaded in the registry.
			Registry.getClient().getCatalogByShortName(shortName).getSd().setPath1(sifPath);
			Registry.getClient().getCatalogByShortName(shortName).getSd().setPath2(sifPath);
			Registry.getClient().getCatalogByShortName(shortName).getSd().setPath3(sifPath);
			
			sif1 = XMLUtility.readXMLSegment(		"sif1",					catalogDataList.get(i));
			Registry.getClient().getCatalogByShortName(shortName).getSd().setFile1(sif1);
			
			sif2 = XMLUtility.readXMLSegment(		"sif2",					catalogDataList.get(i));
			Registry.getClient().getCatalogByShortName(shortName).getSd().setFile2(sif2);
			
			sif3 = XMLUtility.readXMLSegment(		"sif3",					catalogDataList.get(i));
			Registry.getClient().getCatalogByShortName(shortName).getSd().setFile3(sif3);
			
			xrefPath = XMLUtility.readXMLSegment(	"xref_location",		catalogDataList.get(i));
			Registry.getClient().getCatalogByShortName(shortName).getSd().setXrefPath(xrefPath);
			
			xrefFile = XMLUtility.readXMLSegment(	"xref_file",			catalogDataList.get(i));
			Registry.getClient().getCatalogByShortName(shortName).getSd().setXrefFile(xrefFile);
			
			parser = XMLUtility.readXMLSegment(		"parser",				catalogDataList.get(i));
			Registry.getClient().getCatalogByShortName(shortName).getSd().setParser(parser);
		}
    }

    @Override
    public void saveDataFromSession(BufferedWriter out, int index)
    {
		// index sets the nesting depth passed to XMLUtility: working_data at index + 1, each
		// catalog at index + 2 and its fields at index + 3.
		XMLUtility.startXMLSegment(out, "working_data", index + 1);
		
		for(int i = 0; i < Registry.getClient().getCatalogs().size(); i++)
		{
			XMLUtility.startXMLSegment(out, "catalog", index + 2);
			
			Catalog product = Registry.getClient().getCatalogs().get(i);
			
			XMLUtility.writeXMLLine(out, "catalog_short_name",	product.getShortName(), index + 3);
			// Only the first path is saved; loadDataToSession writes it back to all three paths.
			XMLUtility.writeXMLLine(out, "sif_location",		product.getSd().getPath1(), index + 3);
			
			XMLUtility.writeXMLLine(out, "sif1",				product.getSd().getFile1(), index + 3);
			XMLUtility.writeXMLLine(out, "sif2",				product.getSd().getFile2(), index + 3);
			XMLUtility.writeXMLLine(out, "sif3",				product.getSd().getFile3(), index + 3);
			
			XMLUtility.writeXMLLine(out, "xref_location",		product.getSd().getXrefPath(), index + 3);
			XMLUtility.writeXMLLine(out, "xref_file",			product.getSd().getXrefFile(), index + 3);
			
			XMLUtility.writeXMLLine(out, "parser",				product.getSd().getParser(), index + 3);
			
            XMLUtility.endXMLSegment(out, "catalog", index + 2);
		}

		XMLUtility.endXMLSegment(out, "working_data", index + 1);
    }

	@Override
	public void runAutomaticStep() {
		
	}
}
