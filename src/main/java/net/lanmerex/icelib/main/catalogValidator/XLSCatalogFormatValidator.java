/*
 * Opens the dated catalog file as an Excel workbook with the jxl library and reports whether its
 * layout matches the requested format. A first sheet named "Broker Information", in any case,
 * means excel2, and anything else means excel. A missing file, or one that jxl cannot read, yields
 * false, and read errors are logged.
 */
package net.lanmerex.icelib.main.catalogValidator;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import net.lanmerex.icelib.main.CatalogManager;

import org.apache.log4j.Logger;

@SuppressWarnings({"UnusedDeclaration"})
public class XLSCatalogFormatValidator extends CatalogFormatValidator {
  private static Logger logger = Logger.getLogger(XLSCatalogFormatValidator.class);

  public XLSCatalogFormatValidator(String fileExtension) {
    super(fileExtension);
  }

  public boolean validateFormat(String catalogKey, Date selectedDate, CatalogManager.Format format) {
    boolean result = false;
    File catalogFile = getCatalogFile(catalogKey, selectedDate);
    if (catalogFile.exists()) {
      Workbook wb = null;
      try {
        WorkbookSettings ws = new WorkbookSettings();
        ws.setSuppressWarnings(true);
        wb = Workbook.getWorkbook(catalogFile, ws);
        String[] sheetNames = wb.getSheetNames();
        CatalogManager.Format found;
        // A workbook with no sheets counts as excel, so it matches only a request for excel.
        if (sheetNames.length > 0 && sheetNames[0].equalsIgnoreCase("Broker Information")) {
          found = CatalogManager.Format.excel2;
        } else {
          found = CatalogManager.Format.excel;
        }
        result = found.equals(format);
      } catch (BiffException e) {
        logger.error("BiffException while opening Workbook", e);
      } catch (IOException e) {
        logger.error("IOException while opening Workbook", e);
      } finally {
        // wb stays null if getWorkbook throws, so close runs only on a workbook that opened, and
        // it runs on the failure paths as well.
        if (wb != null) {
          wb.close();
        }
      }
    }
    return result;
  }
}
