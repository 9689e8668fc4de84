/*
 * Reads the first sheet of an Excel workbook and creates or updates option objects in a shared
 * map, one option per data row, with the header row naming the attribute held in each column. One
 * read is open, then readData, then close; loadDataFromSpreadsheetFile does this for a single
 * file, and loadDataFromSpreadSheetTemp picks either a given file or every catalog listed in
 * settings. importSpreadsheetAction asks whether to generate queries, which selects the
 * editor-based "newWay" calls, then reads the chosen file twice: a READ_OPTIONS pass, then a
 * READ_ATTRIBUTES pass.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import net.lanmerex.IceEnvironment;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.constants.AttributeNameConstants;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.dataimport.sif.BrokerUtilities;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class Spreadsheet {

	/**
	 * Header text that marks column 0 as holding full option names; without it, names in column 0
	 * are prefixed with the sheet name.
	 */
	public static final String OPTION_ID = "option_id";
	
	private static Logger logger = Logger.getLogger(Spreadsheet.class);
	
	/**
	 * Workbook and stream are set together by open and cleared together by close; readData does
	 * nothing while the workbook is null.
	 */
	private Workbook referenceWorkbook;
	
	private InputStream inputStream;
	
	private File excelFile;
	
	public Spreadsheet(File excelFile) {
		this.excelFile = excelFile;
	}
	
	/**
	 * A stream left over without a workbook is closed and replaced, so the factory always reads
	 * the file from its start. Calling open again after a successful open changes nothing. A
	 * format error is rethrown as an IOException that names the file.
	 */
	public void open() throws IOException {
		if (referenceWorkbook == null && inputStream != null) {
			inputStream.close();
			inputStream = null;
		}
		if (inputStream == null) {
			inputStream = new FileInputStream(excelFile);
		}
		if (referenceWorkbook == null) {
			try {
				referenceWorkbook = WorkbookFactory.create(inputStream);
			} catch (InvalidFormatException e) {
				throw new IOException("Exception while opening Workbook[" + excelFile.getName() + "]", e);
			}
		}
	}
	
	/**
	 * Errors while closing the stream are only logged at debug level; both fields are cleared in
	 * every case so the next open starts fresh.
	 */
	public void close() {
		try {
			if (inputStream != null) {
				inputStream.close();
				referenceWorkbook = null;
			}
		} catch (IOException e) {
			if (logger.isDebugEnabled()) logger.debug("Error while closing workbooks input stream.  Assuming it was closed already");
		}
		inputStream = null;
		referenceWorkbook = null;
	}
	
	public void readData(ReadState state, HashMap<String, OptionObject> optionHashRef, boolean newWay) {
		if (referenceWorkbook != null) {
			Sheet sheet = referenceWorkbook.getSheetAt(0);
			if (sheet != null) {
				String sheetName = sheet.getSheetName();
				sheet.getHeader();
				String [] headerRow = null;
				OptionObject option = null;
				
				// Row 0 is the header; each later row is one option whose name is in column 0.
				for (int rowNum = 0; rowNum <= sheet.getLastRowNum(); rowNum++) {
					Row row = sheet.getRow(rowNum);
					// blank rows are not stored by the workbook
					if (row == null) {
						continue;
					}
					if (rowNum == 0) {
						// Indexed by column number; header cells that are missing, or that name
						// neither a world attribute nor option_id, stay null so those columns are
						// skipped.
						headerRow = new String[row.getLastCellNum()+1];
						for (int ci = 0; ci <= row.getLastCellNum(); ci++) {
							Cell col = row.getCell(ci, Row.RETURN_NULL_AND_BLANK);
							if (col != null) {
								String colVal = col.toString().trim();
								headerRow[ci] = colVal;
								if (Solution.getWorldAttributeProxy().containsKey(colVal) || colVal.equals(OPTION_ID)) {
									// it's good for all of these columns
								} else {
									// we don't care about these options
									headerRow[ci] = null;
								}
							}
						}
					} else {
						// Reset for each row, so a row with a blank first cell, or any row in the
						// READ_OPTIONS pass, writes no attributes.
						option = null;
						for (int ci = 0; ci <= row.getLastCellNum(); ci++) {
							Cell col = row.getCell(ci, Row.RETURN_BLANK_AS_NULL);
							if (col != null) {
								String colVal = col.toString().trim();
								if(ci == 0 && (state == ReadState.READ_ATTRIBUTES || state == ReadState.READ_OPTIONS)){
									// Backticks become underscores. If the header's first cell is
									// not option_id, a sheet "Chair" with cell "Oak" yields the
									// name "Chair_Oak".
									colVal = colVal.replaceAll("\\`", "_");
									String optName = colVal;
									// handle files where they just specify the Option name and not the part name
									if (!OPTION_ID.equals(headerRow[0])) {
										optName = sheetName + "_" + colVal;
									}
									// With newWay an existing world option is reused before one is
									// created with queries; otherwise OptionObject finds or
									// creates it against the current database.
									if(newWay){
										option = Solution.getWorldOptions().get(optName);
									}
									if(option == null){
										if(newWay){						
											option = OptionObject.createNewWithQueries(optName, DataEditorMainFrame.CURRENT_DATABASE, optionHashRef);
										} else {
											option = OptionObject.createNewOrGetExisting(optName, DataEditorMainFrame.CURRENT_DATABASE, optionHashRef);
										}
									}
								} 
								// ci < headerRow.length keeps data cells beyond the header's width
								// from being read as attributes.
								if(state == ReadState.READ_ATTRIBUTES && option != null && ci < headerRow.length && headerRow[ci] != null && !headerRow[ci].equals(OPTION_ID)){
									
									if(headerRow[ci].equals(AttributeNameConstants.PART_DESC)){
										if(newWay){
											option.setDescriptionFromEditor(colVal);
										} else {
											option.setDescription(colVal);
										}
									} else {
										// Attributes are stored under the "null_option" key; an
										// existing attribute is overwritten and a missing one is
										// added.
										if(option.getAttributeObject(headerRow[ci])!=null){
											if(newWay){
												option.setAttributeValueFromEditor(headerRow[ci], "null_option", colVal, null);
											} else {
												option.setAttributeValue(headerRow[ci], "null_option", colVal);
											}
										} else {
											if(newWay){
												option.addAttributeFromEditor(headerRow[ci], "null_option", colVal, null);
											} else {
												option.addAttribute(headerRow[ci], "null_option", colVal);
											}
										}
										// An ASE_File value also sets ASE_Transform to a fixed
										// position, rotation and scale string, written or added
										// the same way as other attributes.
										if(headerRow[ci].equals("ASE_File")){
											// need to add transform attribute
											String transformStr = "ASE_POS,0,0,0,ASE_ROT,0,0,0,ASE_SCL,1,1,1";
											if(newWay){
												if(option.getAttributeObject("ASE_Transform")!=null){
													option.setAttributeValueFromEditor("ASE_Transform", "null_option", transformStr, null);
												} else {
													option.addAttributeFromEditor("ASE_Transform", "null_option", transformStr, null);
												}
											} else {
												if(option.getAttributeObject("ASE_Transform")!=null){
													option.setAttributeValue("ASE_Transform", "null_option", transformStr);
												} else {
													option.addAttribute("ASE_Transform", "null_option", transformStr);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * With a null file, the catalog.simpleData settings are joined with commas and each entry is
	 * read as "name" or "name:version"; for example "chairs:3" loads version 3 of chairs, while
	 * "chairs" alone asks CatalogManager for the latest version. Repeated entries are read once,
	 * and no settings means nothing is loaded.
	 */
	public static void loadDataFromSpreadSheetTemp(File file, ReadState state, HashMap<String, OptionObject> worldOptions, boolean newWay) {
		File catalogFile = null;
		
		if (file == null) {
			
			Map<String, String> catalogAttributes = IceEnvironment.findSettings("catalog.simpleData", String.class);
			if (catalogAttributes.isEmpty()) {
				return;
			}
			
			Set<String> parsedCatalogs = new HashSet<String>();
			
			String catalogs = EnvironmentUtilities.appendStringValues(catalogAttributes, ",");
			
			logger.info("loading " + state + " from " + catalogs);
			
			// load all available catalogs
			for (String versionedCatalog : catalogs.split(",")) {
				if (parsedCatalogs.contains(versionedCatalog)) {
					// we already processed this one
					continue;
				}
				parsedCatalogs.add(versionedCatalog);
				
				String [] catalogParts = versionedCatalog.split(":");
				String catalogName = catalogParts[0];
				String version = catalogParts.length == 2 ? catalogParts[1] : CatalogManager.getLatestCatalog(catalogName, "01-01-2001");
				catalogFile = BrokerUtilities.getCatalogFile(new File(IceBoxApp.CATALOG_ROOT), version, catalogName, ".xlsx", false);
				loadDataFromSpreadsheetFile(state, worldOptions, catalogFile, newWay);
			}
		} else {
			logger.info("loading " + state + " from " + file.getAbsolutePath());
			loadDataFromSpreadsheetFile(state, worldOptions, file, newWay);
		}
	}

	/**
	 * A file that does not exist is skipped without notice; I/O errors are printed and not passed
	 * to the caller.
	 */
	protected static void loadDataFromSpreadsheetFile(ReadState state, HashMap<String, OptionObject> worldOptionsRef, File catalogFile, boolean newWay) {
		// load all of the data for all of the options
		if (catalogFile.exists()) {
			Spreadsheet spreadsheet = new Spreadsheet(catalogFile);			
			try {
				spreadsheet.open();
				spreadsheet.readData(state, worldOptionsRef, newWay);
				spreadsheet.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}		
	}

	/**
	 * READ_OPTIONS only resolves or creates options from column 0; READ_ATTRIBUTES does that and
	 * also writes the other kept columns.
	 */
	public enum ReadState {
		READ_OPTIONS, READ_ATTRIBUTES;
	}
	
	/**
	 * Cancel stops the import; Yes turns on newWay; any other reply, including closing the dialog,
	 * goes on with newWay off.
	 */
	public static void importSpreadsheetAction() {
		
		
		String message = "Would you also like to generate queries?";
		String title = "Generate Queries for data";
		int reply = JOptionPane.showConfirmDialog(IceBoxApp.getMainPanel(), message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if(reply == JOptionPane.CANCEL_OPTION){
			return;
		}
		boolean newWay = false;
		if(reply == JOptionPane.YES_OPTION){
			newWay = true;
		}
		IceFileChooser chooser = new IceFileChooser();
		
		chooser.addChoosableFileFilter(new FileFilter() {
			
			public String getDescription() { return "Excel Files (.xlsx)"; };

			public boolean accept(File f) {
				// Directories are accepted so the user can browse into them; files must end in
				// .xlsx in any letter case.
				return f.isDirectory() || f.getName().matches(".*\\.[xX][lL][sS][xX]$");
			}
		});
		int ret = chooser.showDialog(IceBoxApp.getMainPanel() , "Import File");
		if (ret == JFileChooser.APPROVE_OPTION) {
			File resultFile = chooser.getSelectedFile();
			if (resultFile != null) {
				// Options are read first, then attributes, and each pass opens and reads the file
				// again.
				loadDataFromSpreadSheetTemp(resultFile, ReadState.READ_OPTIONS, Solution.getWorldOptions(), newWay);
				loadDataFromSpreadSheetTemp(resultFile, ReadState.READ_ATTRIBUTES, Solution.getWorldOptions(), newWay);
			}
		}
	}
}
