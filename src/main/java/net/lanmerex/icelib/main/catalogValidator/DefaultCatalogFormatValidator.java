/*
 * Treats a catalog as valid whenever its file exists for the key and date, whatever format is
 * requested.
 */
package net.lanmerex.icelib.main.catalogValidator;

import java.util.Date;

import net.lanmerex.icelib.main.CatalogManager;

@SuppressWarnings({"UnusedDeclaration"})
public class DefaultCatalogFormatValidator extends CatalogFormatValidator {
  public DefaultCatalogFormatValidator(String fileExtension) {
    super(fileExtension);
  }

  public boolean validateFormat(String catalogKey, Date selectedDate, CatalogManager.Format format) {
    return getCatalogFile(catalogKey, selectedDate).exists();
  }

}
