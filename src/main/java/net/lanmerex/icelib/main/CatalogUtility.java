/*
 * Chooses and builds the catalog broker class that matches the detected format of a catalog table
 * and its update date. The load flag is passed to every broker constructor except SIFBroker.
 */
package net.lanmerex.icelib.main;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import net.dalmedex.icebox.dataimport.sif.CatalogBroker;
import net.dalmedex.icebox.dataimport.sif.LegacySIFBroker;
import net.dalmedex.icebox.dataimport.sif.LegacyXLSBroker;
import net.dalmedex.icebox.dataimport.sif.SIFBroker;
import net.dalmedex.icebox.dataimport.sif.XLSBroker;
import net.dalmedex.icebox.dataimport.sif.XSSFBroker;

/*
 * Creates the catalog broker matching the format of the catalog data.
 */
public class CatalogUtility {

    public static CatalogBroker getBroker(String catTable, Date updated, boolean load) throws FileNotFoundException, IOException {
        CatalogBroker broker = null;
        // The format is worked out from both the table name and the update date.
        CatalogManager.Format format = CatalogManager.Format.getFormat(catTable, updated);
        if (format == CatalogManager.Format.excel) {
            broker = new LegacyXLSBroker(catTable, updated, load);
        } else if (format == CatalogManager.Format.excel2) {
            broker = new XLSBroker(catTable, updated, load);
        } else if (format == CatalogManager.Format.excel2007) {
            broker = new XSSFBroker(catTable, updated, load);
        } else if (format == CatalogManager.Format.sdb) {
            // SDB data is checked for UTF-8. UTF-8 data goes to SIFBroker, and any other encoding
            // goes to LegacySIFBroker.
            if (SIFBroker.isUTF8(catTable, updated)) {
                broker = new SIFBroker(catTable, updated);
            } else {
                broker = new LegacySIFBroker(catTable, updated, load);
            }
        } else {
            // Any other format, including an unrecognized one, is reported as missing catalog
            // data.
            throw new FileNotFoundException("Catalog data could not be located " + catTable);
        }
        
        return broker;
    }
}
