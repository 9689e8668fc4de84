/*
 * Reads a product catalog from an Excel workbook stored under a folder named after the catalog's
 * date and serves it through the CatalogBroker interface. The constructor splits the catalog name
 * into manufacturer and product codes. init then loads the workbook, maps header names to column
 * indexes and can walk the first sheet to build the table of contents and an index from part
 * number to row. getPart uses that index and the header map to assemble each Part on first request
 * and caches it; createType records each finish group as a Type that getType later returns. Finish
 * descriptions are read lazily from the second sheet.
 */
package net.dalmedex.icebox.dataimport.sif;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.TableOfContents;

import org.apache.log4j.Logger;

@Deprecated
public class LegacyXLSBroker implements CatalogBroker {
	
	private static Logger logger = Logger.getLogger(XLSBroker.class);
	
	private File xlsFile;
	private Workbook referenceWorkbook;
	/**
	 * Maps the text of each non-empty header cell in row 0 of the first sheet to its column index;
	 * parseHeadder replaces the whole map.
	 */
	private HashMap<String,Integer> header = new HashMap<String,Integer>();
	/**
	 * Built on first use by getFinishDescription from the second sheet: the key comes from column
	 * 1 and the description from column 0, both trimmed.
	 */
	private HashMap<String,String> finishDescriptions;
	
	/**
	 * Part number to its row on the first sheet; only createTableOfContents fills it, so with
	 * createToc false getPart returns null and isAvailable returns false for every part.
	 */
	private HashMap<String,Integer> parts = new HashMap<String,Integer>();
	private HashMap<String,Part> partParts = new HashMap<String,Part>();
	/**
	 * Sorted part numbers; stays null unless createTableOfContents runs.
	 */
	private SortedSet<String> partNames;
	private List<TableOfContents> toc;
	/**
	 * Types registered by createType, keyed by part number and type name joined with an
	 * underscore; a later call with the same key replaces the entry.
	 */
	private HashMap<String,Type> types = new HashMap<String,Type>();
	private Date version;
	private String manCode;
	private String prodCode;
	
	public LegacyXLSBroker(String catalogName, Date version) throws IOException {
		this(catalogName, version, true);
	}
	
	public LegacyXLSBroker(String catalogName, Date version, boolean createToc) throws IOException {
		super();
		if (catalogName != null) {
			// A name such as ABC_XYZ gives manufacturer code ABC and product code XYZ; any other
			// number of underscore-separated pieces leaves both codes null.
			String[] codes = catalogName.split("_");
			if (codes.length == 2) {
				this.manCode = codes[0];
				this.prodCode = codes[1];
			}
			
			// Day and month are zero-padded and followed by the four-digit year, so the folder
			// name matches exactly one date.
			String dateFolder = new SimpleDateFormat("dd-MM-yyyy").format(version);
			
			xlsFile = new File(IceBoxApp.CATALOG_ROOT+"/"+ dateFolder + "/" + catalogName + ".xls");
		
			this.version = version;
			init(createToc);
		} else {
			// Without a name no file is set and init is skipped, so the broker holds no parts,
			// types or table of contents.
			logger.debug("Cannot parse an Excel file unless a filename is provided");
		}
	}
  
	/**
	 * Throws IllegalArgumentException when the file cannot be read. The header must be parsed
	 * first because building the table of contents looks up columns by header name. The workbook
	 * stays loaded after init because close does nothing.
	 */
	private void init(boolean createToc) throws IOException {
		
		if (!xlsFile.canRead()) {
			throw new IllegalArgumentException("Cannot read excel file (" + xlsFile.getAbsolutePath() + ")");
		}
		open();
		parseHeadder();
		if (createToc){
			createTableOfContents();
		}
		close();
	}
	
	/**
	 * Returns the child of parent whose description matches, or creates a new child with id -1,
	 * attaches it and links it back; repeated calls with one description therefore yield one node.
	 */
	private TableOfContents addTocChild(TableOfContents parent, String description) {
		TableOfContents child = null;
		for (TableOfContents ctoc : parent.getChildren()) {
			if (ctoc.getDescription().equals(description)) {
				child = ctoc;
				break;
			}
		}
		if (child == null) {
			child = new TableOfContents(-1L,description);
			parent.getChildren().add(child);
			child.setParent(parent);
		}
		return child;
	}
	
	/**
	 * Scans the first sheet from row 1, since row 0 holds the header, and groups part rows under
	 * top-level nodes by ProductType. Rows whose ProductNumber cell is empty are skipped entirely.
	 */
	private void createTableOfContents() {
		TableOfContents parent;
		TableOfContents child;
		Map<String,TableOfContents> topLevelHash = new HashMap<String,TableOfContents>();
		partNames = new TreeSet<String>();
		
		String pc = getProductCode();
		String typeName;
		
		Sheet partSheet = referenceWorkbook.getSheet(0);
		String partNumber;
		String partDescription;
		Cell cell;
		int rows = partSheet.getRows();
		xlsFile.exists();
		xlsFile.canRead();
		// parent carries the latest type node from row to row, so a row whose type cell is EMPTY
		// is filed under the previous row's type.
		parent = null; 
		
		for (int i = 1; i < rows; i++) {
			// Requires ProductNumber, ProductDescription, ProductGroup and ProductType headers; if
			// one is missing, header.get returns null and unboxing it throws.
			cell = partSheet.getCell(header.get("ProductNumber"),i);
			
			if (cell.getType() != CellType.EMPTY) {
				partNumber = cell.getContents();

				
				cell = partSheet.getCell(header.get("ProductDescription"),i);
				partDescription = "";
				if (cell.getType() != CellType.EMPTY) {
					partDescription = cell.getContents();
				}
				
				cell = partSheet.getCell(header.get("ProductGroup"),i);
				if (cell.getType() != CellType.EMPTY) {
					cell.getContents();
				}
				
				cell = partSheet.getCell(header.get("ProductType"),i);
				if (cell.getType() != CellType.EMPTY) {
					//If we find a blank entry in the file we will treat it as a type that
					//takes the value of the last seen type.
					if (!cell.getContents().trim().equals("")) {
						typeName = cell.getContents().trim();
					} else {
						if (parent != null) {
							typeName = parent.getDescription();
						} else {
							// A whitespace-only type before any type has been seen falls back to
							// the manufacturer code as the group name.
							typeName = manCode;
						}
					}

					// Every type is a top-level entry, and a type name seen again reuses its
					// existing node.
					child = topLevelHash.get(typeName);
					
					if (child == null) {
						//Insert new top?
						child = new TableOfContents(-1L,typeName);
						topLevelHash.put(typeName, child);
					}
					parent = child;
				}
				
				// Rows that come before any type get no table-of-contents entry but are still
				// indexed below.
				if (parent != null) {
					parent.getPartItems().add(new TableOfContents.PartItem(partNumber,partDescription)); 
				}
				// A duplicate part number keeps the last row it appears on.
				this.parts.put(partNumber, i);
				partNames.add(partNumber);
			}
		}
		// Top-level nodes follow HashMap iteration order, not sheet order.
		this.toc = new LinkedList<TableOfContents>(topLevelHash.values());
	}
	
	private void parseHeadder() {
		Sheet infoSheet = referenceWorkbook.getSheet(0);
		
		// A fresh map, so a repeat parse keeps no columns from an earlier workbook; when header
		// texts repeat, the rightmost column wins.
		this.header = new HashMap<String,Integer>();
		
		int columnCount = infoSheet.getColumns();
		Cell cell;
		for (int i = 0; i < columnCount; i++ ) {
	
			cell = infoSheet.getCell(i,0);
			// Empty header cells are skipped
			if (cell != null && cell.getType() != CellType.EMPTY) {
				header.put(cell.getContents(), i);
			}
		}
	}
	
	//
	//Interface methods:
	//
	
	public Date getCreated() {
		return this.version;
	}

	public String getManufacturerCode() {
		return this.manCode;
	}
	
	public String getManufacturerName() {
		return "";
	}
	
	/**
	 * Returns null for part numbers not indexed by createTableOfContents. Opens the workbook only
	 * when it is not loaded and closes it only in that case, so a caller that opened it stays in
	 * control.
	 */
	public Part getPart(String partName) throws IOException{
		
		//Lookup existing part in hashmap
		Part p = this.partParts.get(partName);

		//If missing then assemble.
		if (p == null) {
			Integer row = parts.get(partName);
			if (row == null) {
				return null;
			}
			boolean close = false;
			if (referenceWorkbook == null) {
				this.open();
				close = true;
			}
			Sheet partSheets = referenceWorkbook.getSheet(0);
			p = new Part(partName);
			//Common attributes for all parts
			
			// P1: US unit price, P2: GSA unit price
			String USPrice = loadCellData(partSheets,row,"USUnitPrice");
			// A missing column or an empty cell yields an empty string, which becomes 0, so price
			// attributes are never empty.
			if (USPrice.isEmpty()) {
				USPrice = "0";
			}
			String GSAPrice = loadCellData(partSheets,row,"GSAUnitPrice");
			if (GSAPrice.isEmpty()) {
				GSAPrice = "0";
			}
			p.addAttribute(new Attribute("P1",USPrice));
			p.addAttribute(new Attribute("P2",GSAPrice));
			p.addAttribute(new Attribute("PN",partName));
			
			//"ProductDescription"
			p.addAttribute(new Attribute("PD",loadCellData(partSheets,row,"ProductDescription")));
			
			// Adds up to three finish groups, each as a G0, G1 or G2 attribute plus a matching
			// PartType option.
			createFinishStructure(p, row, partSheets);
			
			if (close) {
				this.close();
			}
			// The part is cached only after assembly, so later calls skip the sheet entirely.
			this.partParts.put(partName,p);
		}
		
		return p;
	}
	
	/**
	 * A group whose type cell is blank is skipped and its color cell ignored. Branch labels are
	 * fixed by position, so a blank first type with a filled second type still uses G1.
	 */
	private void createFinishStructure(Part p, Integer row, Sheet partSheet) {
		String type0 = loadCellData(partSheet,row,"FirstType");
		String color0 = loadCellData(partSheet,row,"FirstColor");
		String type1 = loadCellData(partSheet,row,"SecondType");
		String color1 = loadCellData(partSheet,row,"SecondColor");
		String type2 = loadCellData(partSheet,row,"ThirdType");
		String color2 = loadCellData(partSheet,row,"ThirdColor");
		
		
		
		
		if (!type0.equals("")) {
			createType(type0,p,color0,"G0");
		}
		
		if (!type1.equals("")) {
			createType(type1,p,color1,"G1");
		}
		
		if (!type2.equals("")) {
			createType(type2,p,color2,"G2");
		}
		
	}
	
	/**
	 * Returns the trimmed cell text, or an empty string when the column is not in the header or
	 * the cell is EMPTY, so callers never get null.
	 */
	private String loadCellData(Sheet partSheet, Integer row, String columnName) {
		String result = "";

		if (header.containsKey(columnName)) {
			Cell cell = partSheet.getCell(header.get(columnName).intValue(),row);
			if (cell.getType() != CellType.EMPTY) {
				result = cell.getContents();
			}
		
		}
		
		return result.trim();
	}
	
	/**
	 * On the first call reads the whole second sheet into finishDescriptions, so the workbook must
	 * be loaded at that moment. Names with no mapping come back unchanged.
	 */
	public String getFinishDescription(String optionName) {
		String customMapped = optionName;
		Sheet sheet;
		Cell cell;
		
		if (this.finishDescriptions == null) {
			this.finishDescriptions = new HashMap<String,String>();
			int rows;
			sheet = referenceWorkbook.getSheet(1);
			rows = sheet.getRows();
			for (int i =0; i < rows; i++) {
				// Rows with an empty key or an empty description are not mapped; a repeated key
				// keeps the last row's description.
				cell = sheet.getCell(1,i);
				if (cell!=null && cell.getType()!=CellType.EMPTY) {
					String key = cell.getContents();
					cell = sheet.getCell(0,i);
					if (cell != null && cell.getType()!=CellType.EMPTY) {
						String description = cell.getContents().trim();
						this.finishDescriptions.put(key.trim(),description);
					}
				}
			}
		}
		
		if (this.finishDescriptions.get(optionName)!=null) {
			return this.finishDescriptions.get(optionName);
		} else {
			return customMapped;	
		}		
	}
	
	/**
	 * Builds a Type named partNumber_typeName whose options come from the comma-separated color
	 * list, each carrying ON (trimmed name) and OD (finish description). It also adds a branch
	 * PartType and a branch attribute to the part; for example part 100, type Oak, codes ABC and
	 * XYZ and branch G0 give G0 = CAT_ABC_XYZ_100_Oak.
	 */
	public void createType(String typeName, Part p, String optionNames, String branch) {
		Option o;
		Type t;
		String mappedName;
		String pc;
		String mc;
		
		mc = this.getManufacturerCode();
		pc = this.getProductCode();
		
		String fullName = p.getPartName() + "_" + typeName;
		
		t = new Type(fullName);
		// A list without commas becomes a single option, and a blank color cell gives one option
		// with an empty name.
		if (optionNames.contains(",")) {
			String [] optionsArray = optionNames.split(",");
			for (String optionName : optionsArray) {
				optionNames += optionName;
				// The option keeps the untrimmed name; only the attributes use the trimmed text.
				o = new Option(optionName);
				t.getOptions().add(o);
				o.getAttributes().add(new Attribute("ON", optionName.trim()));
				mappedName = getFinishDescription(optionName.trim());
				if (mappedName != null) {
					o.getAttributes().add(new Attribute("OD",mappedName));
				}
			}	
			p.getOptions().add(new PartType(fullName, branch));		
			p.addAttribute(new Attribute(branch, "CAT" + "_" + mc + "_" + pc + "_" + fullName));
			t.getAttributes().add(new Attribute("OG",typeName));
			types.put(fullName, t);
		} else {
			o = new Option(optionNames);
			t.getOptions().add(o);
			o.getAttributes().add(new Attribute("ON", optionNames.trim()));
			mappedName = getFinishDescription(optionNames.trim());
			if (mappedName != null) {
				o.getAttributes().add(new Attribute("OD",mappedName));
			}
			p.getOptions().add(new PartType(fullName, branch));					
			p.addAttribute(new Attribute(branch, "CAT" + "_" + mc + "_" + pc + "_" + fullName));
			t.getAttributes().add(new Attribute("OG",typeName));
			types.put(fullName, t);
		}
	}
	
	/**
	 * Null when the table of contents was not built.
	 */
	public SortedSet<String> getParts() {
		return this.partNames;
	}
	
	public String getProductCode() {
		return this.prodCode;
	}
	
	public String getProductName() {
		return this.getProductCode();
	}
	
	public List<TableOfContents>  getTableOfContents() throws IOException {
		return toc;
	}
	
	/**
	 * Only types created by getPart calls made so far are found, so a part must be loaded before
	 * its types can be fetched.
	 */
	public Type getType(String typeName) throws IOException, MissingTypeException {
		if (types.containsKey(typeName)) {
			return types.get(typeName);
		} else {
			throw new MissingTypeException("Type[" + typeName + "] cannot be retrieved because it does not exist! Please notify data's source.");
		}
	}
	
	/**
	 * True only for part numbers indexed while the table of contents was built.
	 */
	public boolean isAvailable(String code) {
		Integer row = this.parts.get(code);
		if (row != null) {
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Loads the workbook once and reuses it after that. A BiffException is logged and rethrown as
	 * an IOException.
	 */
	public void open() throws IOException {
		
        Workbook partWorkBook;
		WorkbookSettings settings;
		try {
			// Only the first call loads the file, with the reader's warnings suppressed.
			if (referenceWorkbook == null ){
				settings = new WorkbookSettings();
				settings.setSuppressWarnings(true);
                                partWorkBook = Workbook.getWorkbook(xlsFile,settings);
                                referenceWorkbook = partWorkBook;
			}
			
		} catch (BiffException iioe) {
			logger.debug("BiffException while opening Workbook",iioe);
			throw new IOException("Cannot read workbook (" + xlsFile.getAbsolutePath() + ")", iioe);
		}
	}
	
	/**
	 * Leaves the workbook loaded, and getFinishDescription depends on that because it reads the
	 * second sheet without opening.
	 */
	public void close() {
		//NOOP
	}

	@Override
	public HashMap<String, ArrayList<String>> getSortKeys() {
		return null;
	}

	@Override
	public void search(Map<TokenComparator, Map<String, String>> tokenMap) throws IOException {}

	@Override
	public String getProductVersion() {
		return null;
	}

	@Override
	public boolean isClayModel() {
		return false;
	}



}
