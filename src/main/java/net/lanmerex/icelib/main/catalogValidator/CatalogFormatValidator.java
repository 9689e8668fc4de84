/*
 * Base for validators that decide whether a catalog file for a key and date matches an expected
 * CatalogManager.Format. Subclasses supply the check in validateFormat and share getCatalogFile,
 * which finds the file from the key, the date and the extension given at construction.
 */
package net.lanmerex.icelib.main.catalogValidator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.CatalogManager;
import net.dalmedex.icebox.dataimport.sif.BrokerUtilities;

public abstract class CatalogFormatValidator {
  protected String fileExtension;

  protected CatalogFormatValidator(String fileExtension) {
    this.fileExtension = fileExtension;
  }

  protected String getFileExtension() {
    return fileExtension;
  }

  public abstract boolean validateFormat(String catalogKey, Date selectedDate, CatalogManager.Format format);

  protected File getCatalogFile(String catalogKey, Date selectedDate) {
    // The date becomes a directory name with a two-digit day, a two-digit month and a four-digit
    // year. The extension gets a leading dot before the lookup under IceBoxApp.CATALOG_ROOT.
    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    String dirDate = formatter.format(selectedDate);
    return BrokerUtilities.getCatalogFile(new File(IceBoxApp.CATALOG_ROOT), dirDate, catalogKey, "." + getFileExtension(), true);
  }
}
