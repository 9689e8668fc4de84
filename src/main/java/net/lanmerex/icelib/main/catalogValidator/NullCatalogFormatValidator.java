/*
 * Validator with no file extension that rejects every catalog, whatever the key, date or format.
 */
package net.lanmerex.icelib.main.catalogValidator;

import java.util.Date;

import net.lanmerex.icelib.main.CatalogManager;

public class NullCatalogFormatValidator extends CatalogFormatValidator {

  public NullCatalogFormatValidator() {
    super(null);
  }

  public boolean validateFormat(String catalogKey, Date selectedDate, CatalogManager.Format format) {
    return false;
  }
}
