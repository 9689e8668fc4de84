/*
 * Turns the loaded world options into a log of SQL statements that align them with one SIF product
 * line. The constructor reads the manufacturer code and product line from the SIFConfiguration and
 * gets the set of part numbers known to a SIFBroker. It then checks each world option that has a
 * Base_SKU but no Catalog_Name against that set. Matching options get a Catalog_Name insert plus
 * deletes for their G, P and base price attributes, and the rest get deletes for every row tied to
 * them. All work runs in the constructor, so the world must already be loaded.
 */
package net.dalmedex.icebox.dataimport.util;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.SortedSet;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.sifimport.SIFConfiguration;
import net.lanmerex.utilities.LoggingOutputStream;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.dataimport.sif.SIFBroker;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Upgrader {
	public Upgrader(SIFConfiguration config) throws IOException {
		QueryLogger ul = new QueryLogger("updater");

		int bad = 0;
		int total = 0;

		config.getFirstToken("Product.Name");
		String brand = config.getFirstToken("Product.ManufacturerCode");
		String line = config.getFirstToken("Product.ProductLine");

		// The broker name joins brand and line with an underscore, so brand AB and line X give
		// AB_X.
		SIFBroker broker = new SIFBroker(brand + "_" + line, new Date());
		SortedSet<String> shouldHave = broker.getParts();
		
		for (OptionObject o : Solution.getWorldOptions().values()) {
			String baseSku = o.getAttributeValueAsString("Base_SKU");
			String catalogName = o.getAttributeValueAsString("Catalog_Name");
			//only look at parts that have a base sku and no catalog name
			if(baseSku != null && catalogName == null) {
			    // Every statement embeds this id inside quotes, so a quote is doubled first;
			    // O'Neil becomes O''Neil.
			    String id = sqlEscape(o.getId());
			    if(shouldHave.contains(baseSku)) {
			        // known to the SIF: set the catalog name and drop the old type and price attributes
			        ul.log("insert into attributes values ('Catalog_Name','"+id+"','null_option','"
			                + sqlEscape(config.getFirstToken("Product.ManufacturerCode") + "_"
			                + config.getFirstToken("Product.ProductLine")) + "');");
			        // The bound is inclusive, so with three type keys G0 to G3 and P0 to P3 are
			        // checked.
			        for (int t = 0; t <= o.getCatalogPart().getTypeKeyList().size(); t++) {
			            if (o.getAttributeObject("G" + t) != null) {
			                ul.log("delete from attributes where option_id = '"+id+"' and attribute_id = 'G"+t+"';");
			            }
			            if (o.getAttributeObject("P" + t) != null) {
			                ul.log("delete from attributes where option_id = '"+id+"' and attribute_id = 'P"+t+"';");
			            }
			        }
			        if (o.containsAttributeKey("Base_Price")) {
			            ul.log("delete from attributes where option_id = '"+id+"' and attribute_id = 'Base_Price';");
			        }
			        if (o.containsAttributeKey("Base_Price2")) {
			            ul.log("delete from attributes where option_id = '"+id+"' and attribute_id = 'Base_Price2';");
			        }
			    } else {
			        // Counts options whose SKU the SIF does not know; each is removed from all
			        // five tables below.
			        bad++;
			        ul.log("delete from attributes where option_id = '"+id+"';");
			        ul.log("delete from required_types where option_id = '"+id+"';");
			        ul.log("delete from possible_options where option_id = '"+id+"';");
			        // Rows are removed whether the option is the extending or the extended side.
			        ul.log("delete from option_extends where option_id = '"+id+"' or extends = '"+id+"';");
			        ul.log("delete from options where option_id = '"+id+"';");
			    }
			}
			// Counts every world option, including those skipped by the filter above.
			total++;
		}
		ul.close();
		System.out.println("Finished (" + bad + " unmapped,  " + total + " total)");
	}

	/**
	 * Doubles single quotes so the value can be used inside an SQL string literal.
	 */
	private static String sqlEscape(String value) {
		// A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}

	public static void main(String[] args)throws Exception {
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);
		if (IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT) != null) {
			System.setOut(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(), IceBoxApp
					.getLoggerLevel(IceBoxApp.LOG_SYSOUT)), true));
		} // Redirect the system.out
		if (IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR) != null) {
			System.setErr(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(), IceBoxApp
					.getLoggerLevel(IceBoxApp.LOG_SYSERR)), true));
		} // Redirect the system.err

		IceFileChooser fc = new IceFileChooser();
		fc.setApproveButtonText("Open");
		// Nothing runs unless a file is approved.
		if (fc.showOpenDialog(null) == IceFileChooser.APPROVE_OPTION) {

			// Must run before the Upgrader is built, because the constructor reads the world
			// options.
			Solution.initWorld();

			SIFConfiguration config = new SIFConfiguration(fc.getSelectedFile());

			new Upgrader(config);

		}

	}
}
