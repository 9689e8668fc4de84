package net.dalmedex.icebox.attribute.mappers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import net.dalmedex.common.ui.IceFileChooser;

import org.apache.log4j.Logger;

/**
 *  Reads a map file whose rows hold the catalog name, the old xref file name
 *  and the new xref file name; the old and new xref directories are in
 *  column 5 of the first two rows. Prints update queries that return parts
 *  to their old assets.
 */
public class XRefComparer {
	
	private static Logger logger = Logger.getLogger(XRefComparer.class);
	
	/**
	 * Compares the old and new xref files of one catalog. It appends an update query for each part
	 * whose last asset changed but whose old asset is still listed in the new file. Other
	 * differences are only warned about on stderr.
	 */
	public static void generateReturnToOldAssetQueries(StringBuffer buff, String catalog, File f1, File f2, String partHeader, String assetHeader, String assetColumn) {
		Map<String, Vector<String>> m1 = parseXLSFile(f1, partHeader, assetHeader);
		Map<String, Vector<String>> m2 = parseXLSFile(f2, partHeader, assetHeader);
		
		// The catalog header is written even when a file cannot be parsed.
		buff.append("---------------- " + catalog + " -------------\n");
		System.err.println("STATUS: generating queries for catalog: " + catalog);
		
		// Null only when a header column is missing. An unreadable file gives an empty map, so
		// every part is reported as missing.
		if (m1 == null || m2 == null) {
			return;
		}
		
		for (String part : m1.keySet()) {
			Vector assets1 = m1.get(part);
			Vector assets2 = m2.remove(part); // remove so we can check for parts that are in new xref file but not old xref file
			if (assets1 == null || assets2 == null) {
				if (assets2 == null) {
					System.err.println("WARNING: part: " + part + " is in old XREF File but not in new XREF File!");
				}
				continue;
			}
			// the last asset recorded for a part is the one in use
			String oldAsset = (String) assets1.lastElement();
			String newAsset = (String) assets2.lastElement();
			// A last asset can be null when its cell was empty; a null old asset is skipped.
			if (oldAsset == null || oldAsset.equals(newAsset)) {
				continue;
			}
			
			// Example: old [A] and new [A, B] set the part back to A; old [A] and new [B] only
			// warn.
			if (assets2.contains(oldAsset)) {
				String query = getAssetUpdateQuery(assetColumn, catalog, part, oldAsset);
				buff.append(query + "\n");
			} else {
				System.err.println("WARNING: " + part + " changed assets and we don't have old asset in new xref file!");
				System.err.println("\told: " + assets1.lastElement());
				System.err.println("\tnew: " + assets2.lastElement());
			}
		}
		// Parts still left here were never matched by an old part.
		for (String part : m2.keySet()) {
			System.err.println("WARNING: part: " + part + " is in new XREF File but not in old XREF File!");
		}
	}
	
	private static String getAssetUpdateQuery(String assetColumn, String catalog, String partNumber, String assetToUse) {
		// Values are quoted, but the column name is inserted as given.
		return "update assets set " + assetColumn + " = '" + quote(assetToUse) + "' where sku = '" + quote(partNumber) + "' and name = '" + quote(catalog) + "';";
	}
	
	// escapes single quotes for use inside an SQL string literal
	private static String quote(String value) {
		return value.replace("'", "''");
	}
	
	/**
	 * Reads the first sheet of an xref file into a map from each part to the
	 * assets listed for it, in row order.
	 * 
	 * @param xRefFile
	 * @return the map, or null if the part or asset column is missing
	 */
	private static Map<String, Vector<String>> parseXLSFile(File xRefFile, String partHeader, String assetHeader) {
		// Read failures return this empty map rather than null.
		Map<String, Vector<String>> parts = new HashMap<String, Vector<String>>();
		if (xRefFile.canRead()) {		
			try {
				WorkbookSettings wb = new WorkbookSettings();
				wb.setSuppressWarnings(true);
				Workbook book;
				
				book = Workbook.getWorkbook(xRefFile, wb);
				Sheet sheet = book.getSheet(0);
				
				Integer partColumn = null;
				Integer assetColumn = null;
				
				
				// Headers match as case-insensitive substrings. If several match, the rightmost
				// column wins.
				for (int c=0; c<sheet.getColumns(); c++) {
					Cell header = sheet.getCell(c, 0);
					if (header.getContents().isEmpty()) {
						continue;
					}
					if (header.getContents().trim().toLowerCase().contains(partHeader.toLowerCase())) {
						partColumn = c;
					}
					if (header.getContents().trim().toLowerCase().contains(assetHeader.toLowerCase())) {
						assetColumn = c;
					}
				}
				
				if (partColumn == null) {
					System.err.println("ERROR: could not find part column: " + partHeader + " in xref file: " + xRefFile);
				}
				if (assetColumn == null) {
					System.err.println("ERROR: could not find asset column: " + assetHeader + " in xref file: " + xRefFile);
				}
								
				if (partColumn == null || assetColumn == null) {
					return null;
				}
				
				// start at index 1 to ignore the header row
				for (int r=1; r<sheet.getRows(); r++) {
					Cell c = sheet.getCell(partColumn, r);
					Cell a = sheet.getCell(assetColumn, r);
					
					if (c.getContents().isEmpty()) {
						continue;
					}
					
					String part = c.getContents().trim();
					String asset = null;
					// The row is still recorded with a null asset, keeping row order for
					// lastElement.
					if (a.getContents().isEmpty()) {
						System.err.println("WARNING: " + part + " missing 2d symbol");
					} else {
						asset = a.getContents().trim();
					}
					
					Vector<String> o = parts.get(part);
					if (o == null) {
						o = new Vector<String>();
						parts.put(part, o);
					}
					o.add(asset);
				}
				book.close();			
				
			}  catch (IOException e) {
				logger.debug("Failed to load xRef file " + xRefFile.getAbsolutePath());
				logger.debug(e.getMessage(), e);
			}
			catch(BiffException e) {
				logger.debug("Failed to load xRef file " + xRefFile.getAbsolutePath());
				logger.debug(e.getMessage(), e);
			}
		} else {
			logger.debug("Failed to load xRef file " + xRefFile.getAbsolutePath());
		}
		return parts;
	}
	
	private static String generateReturnToOldAssetQueries(File mapFile, String partHeader, String assetHeader, String assetColumn) {
		StringBuffer buff = new StringBuffer();
		if (mapFile.canRead()) {		
			
			try {
				WorkbookSettings wb = new WorkbookSettings();
				wb.setSuppressWarnings(true);
				Workbook book;
				
				book = Workbook.getWorkbook(mapFile, wb);
				Sheet sheet = book.getSheet(0);
				
				// old and new xref directories are in column 5, rows 0 and 1
				Cell oldDirectoryCell = sheet.getCell(5, 0);
				// Row 1 is also read as the first catalog row below.
				Cell newDirectoryCell = sheet.getCell(5, 1);
				
				String oldDirectory = oldDirectoryCell.getContents().trim();
				String newDirectory = newDirectoryCell.getContents().trim();
				
				// start at index 1 to ignore the header row
				for (int r=1; r<sheet.getRows(); r++) {
					Cell catalogName = sheet.getCell(0, r);
					Cell oldXRef = sheet.getCell(1, r);
					Cell newXRef = sheet.getCell(2, r);
					
					String catalog = catalogName.getContents().trim();
					String xRefOld = oldXRef.getContents().trim();
					String xRefNew= newXRef.getContents().trim();
					
					// Paths are joined with a backslash, the Windows separator.
					File f1 = new File(oldDirectory + "\\" + xRefOld);
					File f2 = new File(newDirectory + "\\" + xRefNew);
					
					// All catalogs append to the same buffer.
					generateReturnToOldAssetQueries(buff, catalog, f1, f2, partHeader, assetHeader, assetColumn);
					
				}
				book.close();			
				
			}  catch (IOException e) {
				logger.debug("Failed to load map file " + mapFile.getAbsolutePath());
				logger.debug(e.getMessage(), e);
			}
			catch(BiffException e) {
				logger.debug("Failed to load map file " + mapFile.getAbsolutePath());
				logger.debug(e.getMessage(), e);
			}
		} else {
			logger.debug("Failed to load map file " + mapFile.getAbsolutePath());
		}
		return buff.toString();
	}
	
	public static void main(String[] args) {
		IceFileChooser fc = new IceFileChooser();
		fc.showOpenDialog(null);
		File f = fc.getSelectedFile();
		if (f != null) {
			// The map file is read once per asset kind. The header names pick the spreadsheet
			// columns, and the last argument names the database column.
			String returnTwoDQueries = generateReturnToOldAssetQueries(f, "Part", "2D", "asset2d");
			String returnThreeDQueries = generateReturnToOldAssetQueries(f, "Part", "3D", "asset3d");
			System.err.println("----------------------- 2D Queries ---------------------------------");
			System.err.println(returnTwoDQueries);
			System.err.println("----------------------- 3D Queries ---------------------------------");
			System.err.println(returnThreeDQueries);
		}
	}
}
