/*
 * Builds a spreadsheet of options that have a catalog name and base SKU but no end-date indicator,
 * yet whose SKU is missing from some catalog version. main initializes the world, asks for an
 * output file and hands an ExcelWriter to findDuplicates. findDuplicates scans every world option
 * and asks getDiscontinuedDate about each candidate. Catalogs are loaded lazily into a static
 * cache keyed by catalog name and version date, so each version is built once per run and shared
 * by all options.
 */
package net.dalmedex.icebox.utilities;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jxl.format.Alignment;
import jxl.write.WriteException;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogManager;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.dataimport.util.ExcelWriter;

public class ExipredPartFinder {
	/**
	 * Maps catalog name to (version date to loaded Catalog); entries are never removed, so memory
	 * grows with every catalog version touched during the run.
	 */
	private static Map<String, Map<Date, Catalog>> catalogCache = new HashMap<String, Map<Date, Catalog>>();
	
	public static void main(String[] args) {
		Solution.initWorld();
		
		IceFileChooser fc = new IceFileChooser();
		
		fc.setDialogType(IceFileChooser.SAVE_DIALOG);
		
		int val = fc.showOpenDialog(null);
		
		// Only an approved selection produces a report; cancelling leaves main without writing
		// anything.
		if (val == IceFileChooser.APPROVE_OPTION) {
			File outFile = fc.getSelectedFile();
			
			ExcelWriter excelWriter = null;
			
			try {
				excelWriter = new ExcelWriter(outFile, "Duplicates");

				findDuplicates(excelWriter);
			} catch (WriteException e) {
				IceOptionPane.showMessageDialog(fc, "Error occured writing excel sheet (" + e.getMessage() + ")", "Error", IceOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			} catch (IOException e) {
				IceOptionPane.showMessageDialog(fc, "IO Error occured (" + e.getMessage() + ")", "Error", IceOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
			finally {
				// Closing runs even after a write failure so the workbook is released; close
				// errors get their own dialog.
				try {
					if (excelWriter != null)
						excelWriter.close();
				} catch (WriteException e) {
					IceOptionPane.showMessageDialog(fc, "Failed to write excel sheet (" + e.getMessage() + ")", "Error", IceOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				} catch (IOException e) {
					IceOptionPane.showMessageDialog(fc, "IO Error occured writing excel sheet (" + e.getMessage() + ")", "Error", IceOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}
		}
	}	
	
	private static void findDuplicates(ExcelWriter excelWriter) throws WriteException, IOException {
		// Row 0 holds the headers, so data rows start at 1 and advance only when a row is written.
		int row = 1;
		
		excelWriter.createTextCell(0, 0, "Catalog", Alignment.LEFT, excelWriter.BOLD_FONT, excelWriter.HEADDER_COLOR);
		excelWriter.createTextCell(0, 1, "Date", Alignment.LEFT, excelWriter.BOLD_FONT, excelWriter.HEADDER_COLOR);
		excelWriter.createTextCell(0, 2, "SKU", Alignment.LEFT, excelWriter.BOLD_FONT, excelWriter.HEADDER_COLOR);
		excelWriter.createTextCell(0, 3, "Option Id", Alignment.LEFT, excelWriter.BOLD_FONT, excelWriter.HEADDER_COLOR);
		
		for(OptionObject option: Solution.getWorldOptions().values()) {
			String catalogName = option.getAttributeValueAsString("Catalog_Name");
			String baseSKU = option.getAttributeValueAsString("Base_SKU");
			String endDateIndicator = option.getAttributeValueAsString("End_Date_Indicator");
			
			// A missing or empty End_Date_Indicator marks the option as still active; only such
			// options are checked.
			if (catalogName != null && baseSKU != null && (endDateIndicator == null || endDateIndicator.isEmpty())) {
				Date date = null;
				
				if ((date = getDiscontinuedDate(catalogName, baseSKU)) != null) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					excelWriter.createTextCell(row, 0, catalogName, Alignment.LEFT, excelWriter.DEFAULT_FONT, excelWriter.NO_FILL);
					excelWriter.createTextCell(row, 1, dateFormat.format(date), Alignment.LEFT, excelWriter.DEFAULT_FONT, excelWriter.NO_FILL);
					excelWriter.createTextCell(row, 2, baseSKU, Alignment.LEFT, excelWriter.DEFAULT_FONT, excelWriter.NO_FILL);
					excelWriter.createTextCell(row, 3, option.getId(), Alignment.LEFT, excelWriter.DEFAULT_FONT, excelWriter.NO_FILL);

					row += 1;
				}
			}
		}
	}
	
	private static Date getDiscontinuedDate(String catalogName, String baseSKU) throws IOException {
		Map<Date, Catalog> catalogMap = catalogCache.get(catalogName);
		
		if (catalogMap == null) {
			catalogMap = new HashMap<Date, Catalog>();
			
			catalogCache.put(catalogName, catalogMap);
		}
		
		Date discontinuedDate = null;
		
		for(Date date: CatalogManager.getCatalogVersions(catalogName)) {
			Catalog catalog = catalogMap.get(date);
			
			if (catalog == null) {
				catalog = new Catalog(catalogName, date);
				
				catalogMap.put(date, catalog);
			}
			
			if (catalog.getBroker().isAvailable(baseSKU)) {
				// Versions are scanned in the order CatalogManager returns them, and the first
				// version offering the SKU ends the scan, so the result is the last unavailable
				// date seen before it. For example, unavailable in v1 and v2 but available in v3
				// gives v2's date, available in v1 gives null, and never available gives the last
				// version's date.
				break;
			}
			else
				discontinuedDate = date;
		}
		
		return discontinuedDate;
	}
}
