/*
 * Reads a catalog spreadsheet workbook and serves its parts, option types, table of contents and
 * sort keys through the CatalogBroker interface. Construction opens the workbook and reads
 * label/value settings from the "Broker Information" sheet: sheet names, column names, the
 * separator and header translations. When parsing is requested, it also maps the header rows and
 * walks the product sheet once to build the part row index, the TOC tree and the sort keys, then
 * closes the workbook. Parts and types are built lazily on request from the product, option and
 * optional reference sheets, and are cached in loadedParts and loadedTypes. Building types also
 * writes finish maps and type associations into the shared CatalogMapping state, and with
 * createQueries set it logs matching SQL inserts.
 */
package net.dalmedex.icebox.dataimport.sif;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogMapping;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.TableOfContents;
import net.lanmerex.icelib.main.TypeAssociation;
import net.lanmerex.icelib.main.UV3Map;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLoggerType;
import net.dalmedex.icebox.catalog.Condition;
import net.dalmedex.icebox.catalog.GraphicOption;
import net.dalmedex.icebox.catalog.Record;
import net.dalmedex.icebox.catalog.StructuralOption;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class XSSFBroker implements CatalogBroker {
	private static Logger						logger					= Logger.getLogger(XSSFBroker.class);
	/**
	 * Catalog date. It is formatted as dd-MM-yyyy to locate the file, and it is passed along when
	 * fetching the catalog mapping for type associations.
	 */
	private Date								version;
	private File								excelFile;
	/**
	 * Live workbook between open() and close(), null otherwise. getPart reopens it on demand, but
	 * loadTypesMap and evaluateFormula read it directly and need it already open.
	 */
	private Workbook							referenceWorkbook;
	private String								manCode;
	private String								manufacturerName;
	private String								prodCode;
	private String								productName;
	/**
	 * Separator for multi-valued cells such as sub-child codes and finish types; String.split
	 * treats it as a regular expression.
	 */
	private String								dataSeparator;
	private String								prodDataSheetName;
	/**
	 * Product sheet header, mapping both the raw and the translated column name to its column
	 * index, so lookups such as "PN" and "PD" work with either spelling.
	 */
	private HashMap<String, Integer>			prodHeader				= new HashMap<String, Integer>();
	/**
	 * Part number to its product-sheet row. It is filled only when the constructor parses the
	 * workbook, so getPart and isAvailable find nothing otherwise.
	 */
	private HashMap<String, Integer>			parts					= new HashMap<String, Integer>();
	/**
	 * Cache of built parts keyed by the requested name; an entry is stored only after the part is
	 * fully built.
	 */
	private HashMap<String, Part>				loadedParts				= new HashMap<String, Part>();
	/**
	 * Option name to its row location in the option or reference sheet. getPart also adds aliases
	 * of the form partNumber_optionId that share the original location.
	 */
	private HashMap<String, TypeLocation>		types					= new HashMap<String, TypeLocation>();
	/**
	 * Cache of finished types; createOptionTypeStructure stores each type it completes here.
	 */
	private HashMap<String, Type>				loadedTypes				= new HashMap<String, Type>();
	private SortedSet<String>					partNames;
	private List<TableOfContents>				toc;
	/**
	 * TOC level column names in the order listed on the broker sheet; that order gives the tree
	 * depth, with the first column as the root.
	 */
	private List<String>						tocColumnNames			= new LinkedList<String>();
	private String								optDataSheetName;
	private String								refDataSheetName;
	private String								finishMappingColumnName;
	private String								typeAssociationColumnName;
	private String								childCodeColumnName;
	private String								subChildCodeColumnName;
	/**
	 * Raw option-sheet header names whose values are not copied into option attributes; they are
	 * compared before translation.
	 */
	private SortedSet<String>					optionAttributeIgnoreList = new TreeSet<String>();
	/**
	 * Part attribute names to skip, compared after header translation.
	 */
	private SortedSet<String>					partAttributeIgnoreList = new TreeSet<String>();
	private String								referencePartColumnName;
	/**
	 * Raw column header to display name, filled from the Header Translation section.
	 */
	private HashMap<String, String>				headerTranslation		= new HashMap<String, String>();
	private InputStream							inputStream;
	private HashMap<String, Integer>			optHeader				= new HashMap<String, Integer>();
	private HashMap<String, Integer>			refHeader				= new HashMap<String, Integer>();
	/**
	 * True only for the extracted-file constructor. It switches part attribute values to short
	 * partNumber_optionId names and turns on SQL logging of type associations.
	 */
	private final boolean						createQueries;
	private final String						EXTENSION				= ".xlsx";
	private List<String>						sortKeyNames			= new LinkedList<String>();
	/**
	 * Sort key value to the part numbers whose row holds it, in row order.
	 */
	private HashMap<String, ArrayList<String>>	sortKeys				= new HashMap<String, ArrayList<String>>();
	
	/**
	 * Parses the whole workbook from the catalog root directory, using strict file lookup.
	 */
	public XSSFBroker(String fileName, Date version) throws IOException {
		this(fileName, version, true);
	}
	
	public XSSFBroker(String fileName, Date version, boolean parse) throws IOException {
		this(new File(IceBoxApp.CATALOG_ROOT), fileName, version, parse, true);
	}
	
	/**
	 * fileName is split on underscores into manufacturer and product codes only when it yields
	 * exactly two pieces, e.g. "ABC_XYZ" gives ABC and XYZ; otherwise both codes stay null. The
	 * file is then resolved from dir, the formatted date and the name. A null fileName only logs,
	 * which leaves the broker uninitialised.
	 */
	public XSSFBroker(File dir, String fileName, Date version, boolean parse, boolean strict) throws IOException {
		createQueries = false;
		if (fileName != null) {
			String[] parts = fileName.split("_");
			if (parts.length == 2) {
				manCode = parts[0];
				prodCode = parts[1];
			}
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			excelFile = BrokerUtilities.getCatalogFile(dir, sdf.format(version), fileName, EXTENSION, strict);
			this.version = version;
			init(parse);
		} else {
			logger.debug("Cannot parse an Excel file unless a filename is provided");
		}
	}
	
	/**
	 * Uses the given path directly and always parses fully. createQueries is set, so type
	 * associations are also logged as SQL.
	 */
	public XSSFBroker(String manCode, String productCode, Date version, String extractedFileName) throws IOException {
		if (extractedFileName == null) {
			throw new IllegalArgumentException("File Name is null. Cannot create Broker.");
		}
		excelFile = new File(extractedFileName);
		createQueries = true;
		this.manCode = manCode;
		prodCode = productCode;
		excelFile = new File(extractedFileName);
		this.version = version;
		init(true);
	}
	
	/**
	 * Requires a readable file, and closes the workbook again before returning, so later lazy
	 * calls must reopen it. Broker information must be read first because the header and TOC steps
	 * rely on the sheet and column names it sets.
	 */
	private void init(boolean parse) throws IOException {
		if (excelFile.exists() && excelFile.canRead()) {
			open();
			parseBrokerInformation();
			// If the user does not want to parse the entire workbook,
			// then it doesn't need to full initialize the headers or table of contents
			if (parse) {
				parseHeader();
				createTableOfContents();
			}
			close();
		} else {
			throw new IllegalArgumentException("Cannot read excel file (" + excelFile.getAbsolutePath() + ")");
		}
	}
	
	/**
	 * Walks the product sheet rows after the header and skips rows whose PN cell is blank. For
	 * each part it follows the non-blank TOC level cells in order. The first one creates or reuses
	 * a root node (only roots are kept in levelToc), and each later one is found or added under
	 * the previous node. Example: levels "Seating" then "Task" place the part under Seating >
	 * Task. The part goes into the deepest node reached; a row with every level blank gets no TOC
	 * entry but is still indexed.
	 */
	private void createTableOfContents() {
		Map<String, TableOfContents> levelToc = new HashMap<String, TableOfContents>();
		partNames = new TreeSet<String>();
		getProductCode();
		Sheet sheet = referenceWorkbook.getSheet(prodDataSheetName);
		sheet.getLastRowNum();
		// Missing cells come back as blank cells, so the getCell results below are never null.
		// prodHeader must still contain "PN", "PD" and every TOC column.
		Row.MissingCellPolicy mp = Row.CREATE_NULL_AS_BLANK;
		int index = 0;
		// The iterator yields only rows that exist in the sheet, so gaps are passed over without
		// null checks.
		for (Iterator<Row> rit = sheet.iterator(); rit.hasNext();) {
			Row row = rit.next();
			if (index == 0) {
				// Assume headers always exist in top row
				index++;
				continue;
			}
			String partNumber;
			Cell partCell = row.getCell(prodHeader.get("PN"), mp);
			if (partCell.getCellType() != Cell.CELL_TYPE_BLANK) {
				partNumber = getRealCellValue(partCell).trim();
			} else {
				continue;
			}
			String partDescription;
			Cell desCell = row.getCell(prodHeader.get("PD"), mp);
			if (desCell.getCellType() != Cell.CELL_TYPE_BLANK) {
				partDescription = getRealCellValue(desCell).trim();
			} else {
				partDescription = "";
			}
			TableOfContents currentParent = null;
			// TOC levels will be created dynamically as the data inside is read.
			for (String level : tocColumnNames) {
				Cell levelCell = row.getCell(prodHeader.get(level), mp);
				if (levelCell.getCellType() != Cell.CELL_TYPE_BLANK) {
					String levelName;
					// A level cell that is non-blank but trims to empty takes its parent's name,
					// or the manufacturer code at the root, so the chain is not broken.
					if (!getRealCellValue(levelCell).trim().equals("")) {
						levelName = getRealCellValue(levelCell).trim();
					} else {
						levelName = currentParent != null ? currentParent.getDescription() : manCode;
					}
					TableOfContents child = levelToc.get(levelName);
					// If the TOC level does not exist and it is the root level
					// then create the toc node and make it the active parent.
					if (currentParent == null && child == null) {
						child = new TableOfContents(-1, levelName);
						levelToc.put(levelName, child);
					}
					// Below the root level, find or add the node as a
					// child of the current parent
					else if (currentParent != null) {
						child = addTocChild(currentParent, levelName);
					}
					currentParent = child;
				}
			}
			if (currentParent != null) {
				currentParent.getPartItems().add(new TableOfContents.PartItem(partNumber, partDescription));
			}
			populateSortKeys(row, partNumber);
			// The stored number is the sheet row of this part. getPart reads it back
			// as the sheet row to load for this part.
			parts.put(partNumber, row.getRowNum());
			// The sorted set drops repeated part numbers, while parts keeps the row of the last
			// occurrence.
			partNames.add(partNumber);
		}
		// Only root nodes go into the returned list, and HashMap iteration gives them no set
		// order.
		toc = new LinkedList<TableOfContents>(levelToc.values());
	}
	
	private void populateSortKeys(Row row, String partNumber) {
		// For each available row, Read the column name and get the respective
		// value
		// from that column. Use that as the key to map to the current part
		// number
		// Example:
		// SORT KEY | PART NUMBER
		// Type1 | 1234-01
		// Type1 | 5678-01
		// Type2 | 9999-01
		// Key1 = Type1
		// --> Value 1 = 1234-01
		// --> Value 2 = 5678-01
		// Key2 = Type2
		// --> Value 1 = 9999-01
		for (String sortKeyName : sortKeyNames) {
			// Sort key columns absent from the header are skipped. Missing or blank cells, and
			// cells that trim to empty, add nothing. A part with values in several key columns is
			// listed under each value.
			if (prodHeader.get(sortKeyName) != null) {
				Cell cell = row.getCell(prodHeader.get(sortKeyName));
				if (cell != null) {
					if (cell.getCellType() != Cell.CELL_TYPE_BLANK) {
						if (!getRealCellValue(cell).trim().equals("")) {
							String sortKey = getRealCellValue(cell).trim();
							ArrayList<String> partNums = sortKeys.get(sortKey);
							if (partNums == null) {
								partNums = new ArrayList<String>();
								sortKeys.put(sortKey, partNums);
							}
							partNums.add(partNumber);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Scans column 0 of the "Broker Information" sheet for case-insensitive labels and takes each
	 * value from column 1, trimmed. Three labels instead start lists that are read from the rows
	 * below them. Non-string label cells are logged as errors, and unrecognised labels are
	 * ignored. A later row with the same label overwrites the earlier value.
	 */
	private void parseBrokerInformation() {
		if (logger.isTraceEnabled()) {
			logger.trace("Parsing Broker Information");
		}
		int index = 0;
		Sheet sheet = referenceWorkbook.getSheet("Broker Information");
		Row.MissingCellPolicy mp = Row.RETURN_NULL_AND_BLANK;
		// Rows consumed by a list section are not skipped: this loop still visits them and matches
		// their column 0 text against the labels.
		for (int r = 0; r <= sheet.getLastRowNum(); r++) {
			Row row = sheet.getRow(r);
			int c = 0;
			if (row != null) {
				Cell cell = row.getCell(c, mp);
				if (cell == null) {
					continue;
				}
				switch (cell.getCellType()) {
					case Cell.CELL_TYPE_STRING:
						if (cell.getStringCellValue().equalsIgnoreCase("Data Separator")) {
							dataSeparator = row.getCell(1, mp).toString().trim();
						} else if (cell.getStringCellValue().equalsIgnoreCase("Product Data Sheet Name")) {
							prodDataSheetName = row.getCell(1, mp).toString().trim();
						} else if (cell.getStringCellValue().equalsIgnoreCase("Option Data Sheet Name")) {
							optDataSheetName = row.getCell(1, mp).toString().trim();
						} else if (cell.getStringCellValue().equalsIgnoreCase("Reference Data Sheet Name")) {
							refDataSheetName = row.getCell(1, mp).toString().trim();
						} else if (cell.getStringCellValue().equalsIgnoreCase("finish Mapping Column Name")) {
							finishMappingColumnName = row.getCell(1, mp).toString().trim();
						} else if (cell.getStringCellValue().equalsIgnoreCase("type Association Column Name")) {
							typeAssociationColumnName = row.getCell(1, mp).toString().trim();
						} else if (cell.getStringCellValue().equalsIgnoreCase("child Code Column Name")) {
							childCodeColumnName = row.getCell(1, mp).toString().trim();
						} else if (cell.getStringCellValue().equalsIgnoreCase("sub Child Code Column Name")) {
							subChildCodeColumnName = row.getCell(1, mp).toString().trim();
						} else if (cell.getStringCellValue().equalsIgnoreCase("Reference Code Column Name")) {
							referencePartColumnName = row.getCell(1, mp).toString().trim();
						} else if (cell.getStringCellValue().equalsIgnoreCase("Header Translation")) {
							parseHeaderTranslation(sheet, 0, r + 1);
						} else if (cell.getStringCellValue().equalsIgnoreCase("Table Of Contents")) {
							parseContentsColumns(sheet, 0, r + 1);
						} else if (cell.getStringCellValue().equalsIgnoreCase("Sort Keys")) {
							parseSortKeyColumns(sheet, 0, r + 1);
						} else if (cell.getStringCellValue().equalsIgnoreCase("Manufacturer Name")) {
							manufacturerName = row.getCell(1, mp).toString().trim();
						} else if (cell.getStringCellValue().equalsIgnoreCase("Product Line Name")) {
							productName = row.getCell(1, mp).toString().trim();
						} else if (cell.getStringCellValue().equalsIgnoreCase("Option Attributes Ignore List")) {
							optionAttributeIgnoreList = parseSet(row.getCell(1, mp).toString().trim());
						} else if (cell.getStringCellValue().equalsIgnoreCase("Part Attributes Ignore List")) {
							partAttributeIgnoreList = parseSet(row.getCell(1, mp).toString().trim());
						}
						break;
					case Cell.CELL_TYPE_NUMERIC:
						logger.error("Numeric value exists where there should only be Strings in the Workbook["
								+ excelFile.getName() + "] Sheet[" + sheet.getSheetName() + "] Row[" + r
								+ "] Column/Cell[" + c + "]");
						break;
					case Cell.CELL_TYPE_FORMULA:
						logger.error("Formula value exists where there should only be Strings in the Workbook["
								+ excelFile.getName() + "] Sheet[" + sheet.getSheetName() + "] Row[" + r
								+ "] Column/Cell[" + c + "]");
						break;
					case Cell.CELL_TYPE_BOOLEAN:
						logger.error("Boolean value exists where there should only be Strings in the Workbook["
								+ excelFile.getName() + "] Sheet[" + sheet.getSheetName() + "] Row[" + r
								+ "] Column/Cell[" + c + "]");
						break;
					case Cell.CELL_TYPE_ERROR:
						logger.error("Unknown error exists in the Workbook[" + excelFile.getName() + "] Sheet["
								+ sheet.getSheetName() + "] Row[" + r + "] Column/Cell[" + c + "]");
						break;
					case Cell.CELL_TYPE_BLANK:
						// nothing to do on blank cell source.
						break;
				}
				
				index++;
				
			}
		}
	}
	
	private void parseHeaderTranslation(Sheet sheet, int column, int row) {
		// Assume that the translations sit in the column to the right of the
		// names, starting one row below the label.
		// Read down until the end marker is found in the name column.
		String refName = loadCellData(sheet, column, row, "End Header Translation");
		// A blank name cell reads as the end marker, so the list also stops at the first blank
		// name. A blank translation reads as "", and that name is left untranslated.
		String translation = loadCellData(sheet, column + 1, row, "");
		while (!refName.equalsIgnoreCase("End Header Translation")) {
			row++;
			if (!translation.equals("")) {
				headerTranslation.put(refName, translation);
			}
			refName = loadCellData(sheet, column, row, "End Header Translation");
			translation = loadCellData(sheet, column + 1, row, "");
		}
	}
	
	/**
	 * Collects TOC level columns from consecutive rows until the end marker or a blank cell, which
	 * reads as the marker. Repeats are logged and dropped, keeping first-seen order. Reading past
	 * the last sheet row throws IndexOutOfBoundsException.
	 */
	private void parseContentsColumns(Sheet sheet, int column, int row) {
		String tocColumn = loadCellData(sheet, column, row, "End Table Of Contents");
		while (!tocColumn.equalsIgnoreCase("End Table Of Contents")) {
			if (!tocColumnNames.contains(tocColumn)) {
				tocColumnNames.add(tocColumn);
			} else {
				logger.debug("Duplicate column name in collection of Table of Contents Column Names. Data Truncated");
			}
			tocColumn = loadCellData(sheet, column, ++row, "End Table Of Contents");
		}
	}
	
	/**
	 * Same list reading as the TOC section, applied to the sort key column names.
	 */
	private void parseSortKeyColumns(Sheet sheet, int column, int row) {
		String sortKey = loadCellData(sheet, column, row, "End Sort Keys");
		while (!sortKey.equalsIgnoreCase("End Sort Keys")) {
			if (!sortKeyNames.contains(sortKey)) {
				sortKeyNames.add(sortKey);
			} else {
				logger.debug("Duplicate column name in collection of Sort Key Column Names. Data Truncated");
			}
			sortKey = loadCellData(sheet, column, ++row, "End Sort Keys");
		}
	}
	
	/**
	 * Builds name-to-column maps from row 0 of the product sheet, the option sheet and, if
	 * configured, the reference sheet, skipping blank header cells. Only the product map keeps raw
	 * names alongside translated ones; the option and reference maps hold translated names, which
	 * equal the raw name when no translation exists. If two headers map to the same name, the
	 * rightmost column wins.
	 */
	private void parseHeader() {
		if (logger.isTraceEnabled()) {
			logger.trace("Parsing Headers");
		}
		int index = 0;
		Sheet sheet = referenceWorkbook.getSheet(prodDataSheetName);
		prodHeader = new HashMap<String, Integer>();
		Row.MissingCellPolicy mp = Row.RETURN_BLANK_AS_NULL;
		int r = 0;
		Row row = sheet.getRow(r);
		short lc = row.getLastCellNum();
		for (int c = 0; c < lc; c++) {
			Cell cell = row.getCell(c, mp);
			if (cell != null) {
				// Store both the value in the cell and the translated column
				// header value in the header map.
				// It doesn't matter if the mapping for the translated value
				// overwrites the none-translated value.
				prodHeader.put(getRealCellValue(cell), c);
				prodHeader.put(translateColumnHeader(getRealCellValue(cell)), c);
			}
		}
		if (logger.isTraceEnabled()) {
			logger.trace("-------------------------------");
			logger.trace("Product Headers");
			logger.trace("-------------------------------");
			for (String s : prodHeader.keySet()) {
				logger.trace("|" + s);
				logger.trace("|--" + prodHeader.get(s));
				logger.trace(" ");
			}
		}
		sheet = referenceWorkbook.getSheet(optDataSheetName);
		optHeader = new HashMap<String, Integer>();
		r = 0;
		row = sheet.getRow(r);
		lc = row.getLastCellNum();
		for (int c = 0; c < lc; c++) {
			Cell cell = row.getCell(c, mp);
			if (cell != null) {
				optHeader.put(translateColumnHeader(getRealCellValue(cell)), c);
			}
		}
		if (logger.isTraceEnabled()) {
			logger.trace("-------------------------------");
			logger.trace("Option Headers");
			logger.trace("-------------------------------");
			for (String s : optHeader.keySet()) {
				logger.trace("|" + s);
				logger.trace("|--" + optHeader.get(s));
				logger.trace(" ");
			}
		}
		// Reset even without a reference sheet, so the map is empty rather than left over from
		// before.
		refHeader = new HashMap<String, Integer>();
		if (hasReferenceData()) {
			sheet = referenceWorkbook.getSheet(refDataSheetName);
			r = 0;
			row = sheet.getRow(r);
			lc = row.getLastCellNum();
			for (int c = 0; c < lc; c++) {
				Cell cell = row.getCell(c, mp);
				if (cell != null) {
					refHeader.put(translateColumnHeader(getRealCellValue(cell)), c);
				}
			}
		}
		if (logger.isTraceEnabled()) {
			logger.trace("-------------------------------");
			logger.trace("Reference Headers");
			logger.trace("-------------------------------");
			for (String s : refHeader.keySet()) {
				logger.trace("|" + s);
				logger.trace("|--" + refHeader.get(s));
				logger.trace(" ");
			}
		}
	}
	
	/**
	 * Reference data is present exactly when the broker sheet named a reference sheet.
	 */
	private final boolean hasReferenceData() {
		return refDataSheetName != null;
	}
	
	/**
	 * Row-index form: throws IndexOutOfBoundsException for rows past the last one, then delegates
	 * to the Row form.
	 */
	private String loadCellData(Sheet sheet, int column, int row, String defaultValue) {
		if (row > sheet.getLastRowNum()) {
			throw new IndexOutOfBoundsException("Cannot retrieve cell data. requested Row[" + row + "] Cell[" + column
					+ "] Max Row = " + sheet.getLastRowNum());
		}
		return loadCellData(sheet, column, sheet.getRow(row), defaultValue);
	}
	
	/**
	 * Blank or missing cells yield defaultValue; anything else yields the trimmed display value,
	 * so a cell of spaces gives "" rather than the default. Callers pass null or a marker as the
	 * default to tell a blank cell from a present one.
	 */
	private String loadCellData(Sheet sheet, int column, Row row, String defaultValue) {
		Cell cell = row.getCell(column, Row.RETURN_BLANK_AS_NULL);
		String result;
		if (cell == null) {
			result = defaultValue;
		} else {
			result = getRealCellValue(cell).trim();
		}
		return result;
	}
	
	/**
	 * Example: "A, ,B," gives {A, B}, because pieces that trim to empty are dropped.
	 */
	private SortedSet<String> parseSet(String value) {
		TreeSet<String> result = new TreeSet<String>();
		String[] values =  value.split(",");
		for(String s:values){
			String trimmed = s.trim();
			if(!trimmed.isEmpty()){
				result.add(trimmed);
			}
		}
		return result;
	}
	
	/**
	 * Matches existing children by exact, case-sensitive description. A new child gets id -1 and
	 * is linked to its parent in both directions.
	 */
	private TableOfContents addTocChild(TableOfContents currentParent, String levelName) {
		TableOfContents child = null;
		for (TableOfContents c : currentParent.getChildren()) {
			if (c.getDescription().equals(levelName)) {
				child = c;
				break;
			}
		}
		if (child == null) {
			child = new TableOfContents(-1, levelName);
			currentParent.getChildren().add(child);
			child.setParent(currentParent);
		}
		return child;
	}
	
	/**
	 * The public lookup always includes option data; the private form with options false is used
	 * for referenced parts.
	 */
	@Override
	public Part getPart(String name) throws IOException {
		return getPart(name, true);
	}
	
	/**
	 * Returns the cached part, or null for a name that createTableOfContents did not index.
	 * Otherwise it opens the workbook if needed and reads the part's product row left to right. A
	 * column whose raw header matches childCodeColumnName as a regular expression holds an option
	 * id; every other non-empty column becomes an attribute under its translated name unless that
	 * name is ignored. The workbook is closed only if this call opened it, so nested calls for
	 * referenced parts leave the outer call's book open.
	 */
	private Part getPart(String name, boolean options) throws IOException {
		Part part = loadedParts.get(name);
		if (part == null) {
			Integer r = parts.get(name);
			if (r == null) {
				return null;
			}
			boolean createdBook = false;
			// This can be called directly, so make sure you have the book
			if (referenceWorkbook == null) {
				open();
				createdBook = true;
			}
			Sheet sheet = referenceWorkbook.getSheet(prodDataSheetName);
			part = new Part(name);
			Record mainOption = null;
			// mainOption collects top-level graphics for a part that has reference-type options.
			// Without a reference sheet it stays null and no MAIN table is made.
			if (options && hasReferenceData()) {
				mainOption = new Record(1);
			}
			int optionID = 0;
			Row row = sheet.getRow(r);
			for (int c = 0; c < row.getLastCellNum(); c++) {
				String data = loadCellData(sheet, c, row, null);
				if (data != null && !data.equals("")) {
					// Find the column name
					String colName = loadCellData(sheet, c, 0, "");
					// check to see if the column matches the type column name.
					if (colName.matches(childCodeColumnName)) {
						// When a part is accessed first, options haven't been
						// mapped. As a safety, check to see if the types are
						// loaded.
						if (types.size() == 0) {
							loadTypesMap();
						}
						String type = data;
						if (!types.containsKey(type)) {
							logger.debug("Option Id [" + type
									+ "] is referenced in Part data but not defined in Option data.");
						} else {
							// The alias partNumber_optionId gets its own types entry that shares
							// the option's location. Example: part "1234", option "FIN", manCode
							// "ABC" and prodCode "XYZ" give type 1234_FIN and, without
							// createQueries, attribute value CAT_ABC_XYZ_1234_FIN. Each valid
							// option takes the next slot name: G0, G1, and so on.
							String typeType = part.getPartName() + "_" + type;
							part.getOptions().add(new PartType(typeType, "G" + optionID));
							part.addAttribute(new Attribute("G" + optionID, createQueries ? typeType : "CAT_" + manCode
									+ "_" + prodCode + "_" + typeType));
							types.put(typeType, types.get(type));
							optionID++;
							if (hasReferenceData()) {
								List<StructuralOption> structuralOptions = new LinkedList<StructuralOption>();
								// Structural tables of this option tree, including those of
								// referenced parts, are merged into the part keyed by table name,
								// so a later table with the same name replaces an earlier one.
								structuralOptions = buildStructuralOptions(typeType, mainOption, structuralOptions);
								for (StructuralOption o : structuralOptions) {
									part.getStructuralOptions().put(o.getTableName(), o);
								}
							}
						}
						
					} else {
						// Any other column becomes a part attribute, named by
						// the broker's header translation.
						colName = translateColumnHeader(colName);
						if(!partAttributeIgnoreList.contains(colName)){
							part.addAttribute(new Attribute(colName, data));
						}
					}
				}
			}
			if (options && hasReferenceData()) {
				// Graphics exist here only if some reference option added an MGTR entry. In that
				// case MAIN also receives the part's 3D and plan symbols, even when those
				// attributes are empty.
				if (!mainOption.getGraphics().isEmpty()) {
					mainOption.getGraphics().add(new GraphicOption("MG3D", part.getAttributeValue("Symbol3D", "")));
					mainOption.getGraphics().add(new GraphicOption("MGPV", part.getAttributeValue("Symbol2D", "")));
					StructuralOption so = new StructuralOption("MAIN");
					so.getRecords().add(mainOption);
					part.getStructuralOptions().put(so.getTableName(), so);
				}
			}
			if (createdBook) {
				close();
			}
			// The cache key ignores the options flag, so whichever build of a part happens first
			// is what later calls return.
			loadedParts.put(name, part);
		}
		return part;
	}
	
	/**
	 * Collects the structural tables for one option into sOptions and returns that same list. A
	 * reference option yields a table named after it, links it from record through an MGTR
	 * graphic, and adds one record per existing referenced part. Condition ids count from 1, each
	 * part's graphics are offset by its X/Y/Z values, and the referenced part's own tables are
	 * appended too. A non-reference option recurses into each sub-child code with the same record.
	 * Unknown names add nothing.
	 */
	private List<StructuralOption> buildStructuralOptions(String recordTypePartName, Record record,
														  List<StructuralOption> sOptions) throws IOException {
		TypeLocation tl = types.get(recordTypePartName);
		if (tl == null) {
			return sOptions;
		}
		if (tl.isReference) {
			StructuralOption so = new StructuralOption(recordTypePartName);
			sOptions.add(so);
			GraphicOption go = new GraphicOption("MGTR", so.getTableName());
			if (record != null) {
				record.getGraphics().add(go);
			}
			int conditionID = 0;
			for (Reference ref : getReferenceChildren(tl, false)) {
				Part refPart = getPart(ref.partNumber, false);
				if (refPart != null) {
					// Example: references A and B give records 1 and 2, with conditions (option,
					// A) and (option, B).
					Record refRecord = new Record(++conditionID);
					// Conditions are based off the record type (this is the
					// column name from the option sheet).
					Condition c = new Condition(recordTypePartName, ref.partNumber);
					refRecord.addCondition(c);
					// getGraphicOptions appends into the fresh record's list, so the offsets apply
					// only to this part's graphics; offsets that fail to parse become 0.
					for (GraphicOption go2 : getGraphicOptions(refPart, refRecord.getGraphics())) {
						go2.setXOffset(getFloatValue(ref.offsetX, 0));
						go2.setYOffset(getFloatValue(ref.offsetY, 0));
						go2.setZOffset(getFloatValue(ref.offsetZ, 0));
					}
					for (StructuralOption refPartSos : refPart.getStructuralOptions().values()) {
						sOptions.add(refPartSos);
					}
					so.getRecords().add(refRecord);
				} else {
					logger.debug("Reference option (" + recordTypePartName + ") references non-existant part name "
							+ ref.partNumber);
				}
			}
		} else {
			for (String childOption : getOptionChildren(tl)) {
				buildStructuralOptions(childOption, record, sOptions);
			}
		}
		return sOptions;
	}
	
	/**
	 * Builds and caches the Type for optionId from its sheet row. It throws MissingTypeException
	 * if the name is unknown or a sub-child code is missing. Reading the row also registers its
	 * type association and finish mapping. A reference type gets one option per referenced part
	 * found; a plain type gets one option per sub-child code. A type that ends up with no options
	 * becomes a single option, named by its ON cell, that carries every non-blank column of its
	 * row.
	 */
	private void createOptionTypeStructure(String optionId) throws IOException, MissingTypeException {
		TypeLocation tl = types.get(optionId);
		if (tl == null) {
			throw new MissingTypeException("Type[" + optionId
					+ "] cannot be retrieved because it does not exist! Please notify data's source.");
		}
		// ON and OD are looked up in the header of the sheet the type lives on, either option or
		// reference.
		String optionName = loadCellData(tl.sheet, tl.getHeadder().get("ON"), tl.index, "");
		String optionDescription = loadCellData(tl.sheet, tl.getHeadder().get("OD"), tl.index, "");
		createTypeAssociation(tl, optionDescription);
		// Create Finish mapping
		createFinishMapping(tl, optionDescription);
		
		Type type = new Type(optionId);
		// checks to see if it is a reference type
		// Reference types do not have option branch trees, but references to
		// part numbers (even references to other option structures)
		if (tl.isReference) {
			type.getAttributes().add(new Attribute("MGT", type.getTypeName()));
			// With attributes requested, every non-empty cell of the reference row is copied onto
			// the option after OD, ON and MGV. The required types are the referenced part's own
			// option aliases.
			for (Reference ref : getReferenceChildren(tl, true)) {
				Option choice = new Option(ref.partNumber);
				Part refPart = getPart(ref.partNumber, false);
				if (refPart != null) {
					for (PartType reqType : refPart.getOptions()) {
						choice.addRequiredType(reqType.getTypeName());
					}
					choice.addAttributes(new Attribute("OD", refPart.getAttributeValue("PD", "")));
					choice.addAttributes(new Attribute("ON", refPart.getAttributeValue("PN", ref.partNumber)));
					choice.addAttributes(new Attribute("MGV", refPart.getPartName()));
					for (Attribute a : ref.attributes) {
						choice.addAttributes(a);
					}
					type.addOption(choice);
				} else {
					logger.debug("Reference option (" + optionId + ") references non-existant part name "
							+ ref.partNumber);
					continue;
				}
			}
		} else {
			try {
				// Structural options go down the tree until there are no more
				// children.
				// If there are no more children, then each option is a choice
				// and has its own
				// attributes. Otherwise, there would be only one option for
				// that type/level
				for (String childName : getOptionChildren(tl)) {
					Option currentChoice = new Option(childName);
					// If the child has children of its own,
					// then it is an option branch point.
					if (!getOptionChildren(types.get(childName)).isEmpty()) {
						currentChoice.addRequiredType(childName);
					}
					// Create Finish mapping
					createFinishMapping(types.get(childName), optionDescription);
					// Build the entire sub-branch structure off of the option
					createSubOptionTypeStructure(currentChoice);
					type.addOption(currentChoice);
				}
			} catch (IllegalArgumentException e) {
				throw new MissingTypeException("Type[" + optionId
						+ "] cannot be retrieved because it does not exist! Please notify data's source.", e);
			}
		}
		
		// OG records the trimmed group description. The type is cached only at this point, so a
		// failure above leaves nothing cached.
		if (!type.getOptions().isEmpty()) {
			type.getAttributes().add(new Attribute("OG", optionDescription.trim()));
			loadedTypes.put(optionId, type);
		} else {
			// If it doesn't have any children, then it is a single option with
			// attributes
			if (!loadedTypes.containsKey(optionId)) {
				Option currentChoice = new Option(optionName);
				type.addOption(currentChoice);
				// Reads up to the longer of the data row and the header row, e.g. 8 header cells
				// and 6 data cells scan 8 columns; blank cells are skipped.
				int maxCell = tl.sheet.getRow(tl.index).getLastCellNum() >= tl.sheet.getRow(0).getLastCellNum() ? tl.sheet
						.getRow(tl.index).getLastCellNum()
						: tl.sheet.getRow(0).getLastCellNum();
				for (int i = 0; i < maxCell; i++) {
					String attName = loadCellData(tl.sheet, i, 0, "");
					String attValue = loadCellData(tl.sheet, i, tl.index, null);
					if (attValue != null) {
						currentChoice.addAttributes(new Attribute(translateColumnHeader(attName), attValue));
					}
				}
				type.getAttributes().add(new Attribute("OG", optionDescription.trim()));
				loadedTypes.put(optionId, type);
			}
		}
	}
	
	/**
	 * Fills a choice's attributes from its own option row, after registering that row's type
	 * association and finish mapping. Raw header names are checked against
	 * optionAttributeIgnoreList before translation. The choice name must already be in types;
	 * createOptionTypeStructure ensures this by calling getOptionChildren on it first.
	 */
	private void createSubOptionTypeStructure(Option choice) {
		final XSSFBroker.TypeLocation tl = types.get(choice.getOptionName());
		final String optionDescription = loadCellData(tl.sheet,
				tl.getHeadder().get("OD"), tl.index, "");
		
		// Create Type Association
		createTypeAssociation(tl, optionDescription);
		
		createFinishMapping(tl, optionDescription);
		int maxCell = tl.sheet.getRow(tl.index).getLastCellNum() >= tl.sheet.getRow(0).getLastCellNum() ? tl.sheet
				.getRow(tl.index).getLastCellNum() : tl.sheet.getRow(0).getLastCellNum();
		for (int i = 0; i < maxCell; i++) {
			final String attName = loadCellData(tl.sheet, i, 0, "");
			final String attValue = loadCellData(tl.sheet, i, types.get(choice.getOptionName()).index, null);
			if(attValue != null){
				if(!optionAttributeIgnoreList.contains(attName)){
					choice.addAttributes(new Attribute(translateColumnHeader(attName), attValue));
				}
			}
		}
	}
	
	/**
	 * For each finish type listed in the configured column, split on dataSeparator, adds a UV3Map
	 * entry named by optionDescription to that finish's set in CatalogMapping, creating the set if
	 * absent. Example: "Oak;Walnut" with separator ";" gives both Oak and Walnut the entry. A
	 * description already in a set is logged and not added twice. Nothing happens when no finish
	 * column is configured or the cell is blank; a configured column must exist in the sheet's
	 * header.
	 */
	private void createFinishMapping(final TypeLocation tl, final String optionDescription) {
		if (finishMappingColumnName != null && !finishMappingColumnName.isEmpty()) {
			String currentFinishTypes = loadCellData(tl.sheet, tl.getHeadder().get(finishMappingColumnName),
					tl.index, "");
			if (currentFinishTypes.length() > 0) {
				final String[] finishTypes = currentFinishTypes.split(dataSeparator);
				for (String typeName : finishTypes) {
					SortedSet<UV3Map> m = CatalogMapping.getUV3Map(typeName.trim());
					if (m == null) {
						m = new TreeSet<UV3Map>();
					}
					if (!m.add(new UV3Map(optionDescription, "", 1, 1))) {
						if (logger.isDebugEnabled()) {
							logger.debug("Duplicate finish maps added to uv3 (" + typeName.trim()
									+ "). map will be droped! (" + 1 + " " + optionDescription + " - )");
						}
					}
					CatalogMapping.getUV3Map().put(typeName.trim(), m);
				}
			}
		}
	}
	
	/**
	 * Converts the row's type association cell through CatalogOptionObject.Type.getType. For
	 * anything other than unknown, it adds a TypeAssociation with criteria ".*" to this catalog's
	 * mapping, keyed by manCode_prodCode and version, and also logs it as SQL when createQueries
	 * is set. typeAssociationColumnName must be present in the sheet's header.
	 */
	private CatalogOptionObject.Type createTypeAssociation(final TypeLocation tl, final String optionDescription) {
		final CatalogOptionObject.Type typeTypeAssoc = CatalogOptionObject.Type.getType(loadCellData(tl.sheet,
				tl.getHeadder().get(typeAssociationColumnName), tl.index, ""));
		if (!typeTypeAssoc.equals(CatalogOptionObject.Type.unknown)) {
			final String criteria = ".*";
			final CatalogMapping cmapping = Catalog.getCatalogMapping(manCode + "_" + prodCode, version);
			final TypeAssociation ta = new TypeAssociation(1, optionDescription, criteria, typeTypeAssoc);
			if (createQueries) {
				logTypeAssociationQuery(optionDescription, typeTypeAssoc.getId(), manCode + "_" + prodCode,
						version.toString(), criteria, "-1");
			}
			cmapping.putTypeAssociation(ta);
		}
		return typeTypeAssoc;
	}
	
	/**
	 * Expects six values. The first five are quoted and escaped, a literal null sits between the
	 * fourth and fifth, and the sixth is inserted unquoted. Example: description "Men's" becomes
	 * 'Men''s'. Any failure is logged and swallowed, so mapping still proceeds.
	 */
	private void logTypeAssociationQuery(String... values) {
		try {
			String query = "insert into type_association values(" + "'" + escapeSql(values[0]) + "', " + "'"
					+ escapeSql(values[1]) + "', " + "'" + escapeSql(values[2]) + "', " + "'" + escapeSql(values[3])
					+ "', " + "null, " + "'" + escapeSql(values[4]) + "', " + values[5] + ");";
			QueryLoggerType.CATALOG_MAPPING_LOG_FILE.log(query);
		} catch (Exception e) {
			logger.error("Error logging or building type association query", e);
		}
	}
	
	// Doubles single quotes so a value can sit inside a quoted SQL literal.
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Appends to the given list and returns it: MG3D and MGPV for non-empty Symbol3D and Symbol2D
	 * attributes, then one MGTR per structural table of the part.
	 */
	private List<GraphicOption> getGraphicOptions(Part part, List<GraphicOption> options) {
		String symbol3D = part.getAttributeValue("Symbol3D", "");
		if (!symbol3D.isEmpty()) {
			options.add(new GraphicOption("MG3D", symbol3D));
		}
		String symbol2D = part.getAttributeValue("Symbol2D", "");
		if (!symbol2D.isEmpty()) {
			options.add(new GraphicOption("MGPV", symbol2D));
		}
		for (StructuralOption so : part.getStructuralOptions().values()) {
			options.add(new GraphicOption("MGTR", so.getTableName()));
		}
		return options;
	}
	
	/**
	 * Reads the group of reference rows for one option, from its own row down to just before the
	 * next row with a non-empty option name. Example: rows 5 (ON "BASES", part A), 6 (no ON, part
	 * B) and 7 (ON "ARMS") give A and B. Rows with a blank reference part cell are skipped, and
	 * blank offsets default to "0.0".
	 */
	private List<Reference> getReferenceChildren(TypeLocation tl, boolean attributes) {
		List<Reference> children = new LinkedList<Reference>();
		boolean first = true;
		for (int r = tl.index; r <= tl.sheet.getLastRowNum(); r++) {
			Row row = tl.sheet.getRow(r);
			// Checks to see if the current row is the first row (ignoring the
			// header).
			// This is true when it is the first row or in the reference sheet
			// where the part name is always
			// blank when grouped under the main part name.
			if (!loadCellData(tl.sheet, refHeader.get("ON"), row, "").isEmpty()) {
				if (!first) {
					// Break out of the loop when the option name is not null
					// and it isn't the first row.
					break;
				} else {
					first = false;
				}
			}
			
			String partName = loadCellData(tl.sheet, refHeader.get(referencePartColumnName), row, "");
			if (!partName.isEmpty()) {
				Reference reference = new Reference(partName.trim());
				reference.offsetX = loadCellData(tl.sheet, refHeader.get("Offset X"), row, "0.0");
				reference.offsetY = loadCellData(tl.sheet, refHeader.get("Offset Y"), row, "0.0");
				reference.offsetZ = loadCellData(tl.sheet, refHeader.get("Offset Z"), row, "0.0");
				children.add(reference);
				// This for loop reads the attributes of the reference row
				// before going to the next row.
				if (attributes) {
					// Get the attributes that can be searched through.
					for (int c = 0; c < row.getLastCellNum(); c++) {
						String value = loadCellData(tl.sheet, c, row, "");
						if (!value.isEmpty()) {
							String headder = loadCellData(tl.sheet, c, 0, "");
							Attribute att = new Attribute(translateColumnHeader(headder), value);
							reference.attributes.add(att);
						}
					}
				}
			}
		}
		return children;
	}
	
	/**
	 * Splits the sub-child cell, found through optHeader, on dataSeparator, trimming pieces and
	 * dropping empty ones; a blank cell yields an empty list, which marks a leaf. A null location
	 * throws IllegalArgumentException, which callers use to detect unknown codes.
	 */
	private List<String> getOptionChildren(TypeLocation tl) {
		if (tl == null) {
			throw new IllegalArgumentException("Location is Null!");
		}
		List<String> options = new LinkedList<String>();
		String[] children = loadCellData(tl.sheet, optHeader.get(subChildCodeColumnName), tl.index, "").split(
				dataSeparator);
		for (String child : children) {
			String trimmed = child.trim();
			if (!trimmed.isEmpty()) {
				options.add(trimmed);
			}
		}
		return options;
	}
	
	/**
	 * Example: "2.5" gives 2.5f, while "abc" logs and returns the default.
	 */
	private float getFloatValue(String value, float defaultValue) {
		float inValue = defaultValue;
		try {
			inValue = Float.parseFloat(value);
		} catch (NumberFormatException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Invalid float value " + value + ". Assigning Default Value");
			}
		}
		return inValue;
	}
	
	/**
	 * Reference rows are loaded after option rows, so a name present on both sheets resolves to
	 * its reference location. referenceWorkbook is read directly, so the workbook must be open.
	 */
	private void loadTypesMap() {
		loadTypeMap(referenceWorkbook.getSheet(optDataSheetName), optHeader, false);
		if (hasReferenceData()) {
			loadTypeMap(referenceWorkbook.getSheet(refDataSheetName), refHeader, true);
		}
	}
	
	/**
	 * Indexes each data row (row 0 is the header) whose ON cell is not blank, keyed by its trimmed
	 * option name; a later row with the same name wins.
	 */
	private void loadTypeMap(Sheet sheet, HashMap<String, Integer> headder, boolean reference) {
		Row.MissingCellPolicy mp = null;
		for (int r = 1; r <= sheet.getLastRowNum(); r++) {
			Row row = sheet.getRow(r);
			mp = Row.CREATE_NULL_AS_BLANK;
			Cell cell = row.getCell(headder.get("ON"), mp);
			if (cell.getCellType() != Cell.CELL_TYPE_BLANK) {
				String optionName = getRealCellValue(cell).trim();
				types.put(optionName, new TypeLocation(sheet, r, reference));
			}
		}
	}
	
	/**
	 * Returns the translated name, or the input unchanged when no translation exists.
	 */
	private String translateColumnHeader(String columnName) {
		if (headerTranslation != null) {
			if (headerTranslation.containsKey(columnName)) {
				columnName = headerTranslation.get(columnName);
			}
		}
		return columnName;
	}
	
	@Override
	public Date getCreated() {
		return version;
	}
	
	@Override
	public String getManufacturerCode() {
		return manCode;
	}
	
	@Override
	public String getManufacturerName() {
		return manufacturerName;
	}
	
	/**
	 * Null unless the constructor parsed the workbook.
	 */
	@Override
	public SortedSet<String> getParts() {
		return partNames;
	}
	
	@Override
	public String getProductCode() {
		return prodCode;
	}
	
	@Override
	public String getProductName() {
		return productName;
	}
	
	@Override
	public String getProductVersion() {
		return null;
	}
	
	/**
	 * Null unless the constructor parsed the workbook; the list holds root nodes only.
	 */
	@Override
	public List<TableOfContents> getTableOfContents() throws IOException {
		return toc;
	}
	
	/**
	 * Loads the option index on first use, then builds the type unless it is cached. Returns null
	 * when no option rows exist. While the index is not yet loaded, the workbook must already be
	 * open, because loadTypesMap reads it without opening it.
	 */
	@Override
	public Type getType(String typeName) throws IOException, MissingTypeException {
		if (types.size() == 0) {
			loadTypesMap();
		}
		if (!loadedTypes.containsKey(typeName) && types.size() > 0) {
			createOptionTypeStructure(typeName);
		}
		return loadedTypes.get(typeName);
	}
	
	/**
	 * True only for part numbers indexed during parsing; the workbook is not read.
	 */
	@Override
	public boolean isAvailable(String partName) {
		Integer part = parts.get(partName);
		if (part != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Keeps an already open workbook. If a stream exists without a workbook, that stream is closed
	 * and replaced with a fresh one on excelFile. Format errors surface as IOException.
	 */
	@Override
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
	 * Clears both fields even if closing the stream fails, so a later open() starts afresh.
	 */
	@Override
	public void close() {
		try {
			if (inputStream != null) {
				inputStream.close();
				referenceWorkbook = null;
			}
		} catch (IOException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Error while closing workbooks input stream.  Assuming it was closed already");
			}
		}
		inputStream = null;
		referenceWorkbook = null;
	}
	
	@Override
	public HashMap<String, ArrayList<String>> getSortKeys() {
		return sortKeys;
	}
	
	@Override
	public boolean isClayModel() {
		return false;
	}
	
	/**
	 * Formula cells are evaluated to their result, other cells use Cell.toString, and a null cell
	 * gives null.
	 */
	private String getRealCellValue(Cell cell) {
		String newValue = null;
		if (cell != null) {
			newValue = cell.toString();
			if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
				newValue = evaluateFormula(cell);
			}
		}
		return newValue;
	}
	
	/**
	 * Builds a new evaluator on each call, so it needs the workbook open. Numbers become Java
	 * double text, e.g. 3 gives "3.0"; errors and other result types give "".
	 */
	private String evaluateFormula(Cell cell) {
		String value = "";
		if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
			FormulaEvaluator formulaEvaluator = referenceWorkbook.getCreationHelper().createFormulaEvaluator();
			CellValue cv = formulaEvaluator.evaluate(cell);
			switch (cv.getCellType()) {
				case Cell.CELL_TYPE_STRING:
					value = cv.getStringValue();
					break;
				case Cell.CELL_TYPE_NUMERIC:
					value = cv.getNumberValue() + "";
					break;
				case Cell.CELL_TYPE_BOOLEAN:
					value = cv.getBooleanValue() + "";
					break;
			}
		}
		return value;
	}
	
	@Override
	public void search(Map<TokenComparator, Map<String, String>> criteria) throws IOException {
	}
	
	/**
	 * Where an option row lives: its sheet, its row index and whether it is on the reference
	 * sheet. As an inner class, getHeadder returns the broker's current header map for that sheet.
	 */
	private class TypeLocation {
		public boolean	isReference;
		public Sheet	sheet;
		public int		index;
		
		public TypeLocation(Sheet sheet, int index, boolean isReference) {
			this.sheet = sheet;
			this.index = index;
			this.isReference = isReference;
		}
		
		public HashMap<String, Integer> getHeadder() {
			if (isReference) {
				return refHeader;
			} else {
				return optHeader;
			}
		}
	}
	
	/**
	 * One reference row: the referenced part number, its offsets as raw text parsed later by
	 * getFloatValue, and the row's attributes when they were requested.
	 */
	private class Reference {
		public String			partNumber;
		public String			offsetX;
		public String			offsetY;
		public String			offsetZ;
		public List<Attribute>	attributes;
		
		public Reference(String code) {
			this.partNumber = code;
			attributes = new LinkedList<Attribute>();
		}
	}
	
}
