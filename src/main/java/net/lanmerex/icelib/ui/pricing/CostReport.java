package net.lanmerex.icelib.ui.pricing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.filehandling.FileFilters.CSVFileFilter;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.IceFileUtilities;

import org.apache.log4j.Logger;

/**
 * This class is responsible for printing cost and SFN and RCS information for
 * an ICE solution to a pipe separated file that can be opened by Excel or
 * another appropriate application.
 *
 */
public final class CostReport {
	/**
	 * logger for the class
	 */
	private static Logger logger = Logger.getLogger(CostReport.class);

	/**
	 * Takes a set of roots entities and prints them and their children in a
	 * pipe separated fashion to a PrintStream defaulting to ICE log, but will
	 * write the information to a file if the user selects one
	 *
	 * @param items
	 *            a collection of EntityObject
	 */
	public static void printCosts(Vector items) {
		// Output goes to the ICE log unless a file is chosen and opens. Cancelling the chooser
		// leaves saveFile null and keeps this default.
		PrintStream output = System.out;
		FileOutputStream fileOutput = null;
		File saveFile = IceFileUtilities.pickFileUsingChooser(new CSVFileFilter(), IceApp.getAMainWindow());

		if (saveFile != null) {
			try {
				// If opening fails, output stays System.out and fileOutput stays null. The report
				// then goes to the log and the close step below does nothing.
				fileOutput = new FileOutputStream(saveFile);
				output = new PrintStream(fileOutput);
			} catch (IOException e) {
				IceApp.showLogMessage("Error writing to file, using ICE log for output.\nIs the file open in another application?");
			}
		}

		logger.debug("Cost Breakdown:");

		// print preamble info
		output.println("User Info|" + IceBoxConfiguration.getName());
		output.println("|" + IceBoxConfiguration.getCompany());
		output.println("|" + IceBoxConfiguration.getEmail());
		output.println("Ice Version|" + IceApp.iceVersion);
		output.println("Date of export|" + IceApp.getLogTimeStamp());
		// println of "\n" writes two line breaks, giving two empty rows before the header.
		output.println("\n"); // need an empty row or two...

		if (true == IceBoxConfiguration.isCostView()) {
			printHeaderRow(output);
			Iterator allItems = items.iterator();
			while (allItems.hasNext()) {
				EntityObject itemObj = (EntityObject) allItems.next();
				printEntityRow(itemObj, output);
			}
		} else {
			System.out.println("   Costing permissions not available in auth key.");
			IceApp.showLogMessage("You don't have permission to view this information");
			return;
		}

		// An identity check against System.out tells whether the file was actually opened.
		// saveFile is only dereferenced when it was.
		if (output == System.out) {
			IceApp.showLogMessage("Done writing information to the ICE log.");
		} else {
			IceApp.showLogMessage("Done writing information to " + saveFile.toString());
		}

		try {
			// fileOutput is null when no file was picked or it failed to open. System.out itself
			// is never closed here.
			if (null != fileOutput) {
				fileOutput.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints an item's cost and SFN and RCS info to the PrintStream, then
	 * recurses into its children that aren't quote stoppers
	 *
	 * @param object
	 * @param output
	 */
	private static void printEntityRow(EntityObject object, PrintStream output) {
		// Every entity gets a description line. Only a TypeableEntity also gets a pipe-separated
		// data line, so it takes two rows.
		output.println(object.getDescription());
		if (object instanceof TypeableEntity) {
			TypeableEntity entity = (TypeableEntity) object;
			TypeableEntity.CostInfoContainer costs = new TypeableEntity.CostInfoContainer();
			entity.addExtraQuoteInfo(costs);
			String desc = entity.getDescription();
			String rawID = entity.getRawMaterialId();
			String currency = entity.getCostCurrency();

			// The fields must stay in the same order as printHeaderRow. The leading "|" leaves the
			// Entity column empty. The last three values are count times cost, SFN and RCS, e.g.
			// count 3 and cost 12.5 print 37.5.
			output.println("|" + costs.ext_option + "|" + desc + "|" + rawID + "|" + entity.getFinishFamily() + "|" + costs.ext_class + "|" + costs.ext_CostPerUnit + "|" + currency + "|" + costs.ext_BaseCostPerUnit + "|"
					+ costs.ext_Quantity + "|" + costs.ext_DisplayQuantitySmall + "|" + costs.ext_UnitsName + "|" + costs.ext_DisplayQuantityLarge + "|" + costs.ext_DisplayUnits + "|" + costs.ext_Cost + "|"
					+ costs.ext_MaterialFactor + "|" + costs.ext_WasteFactor + "|" + costs.ext_DisplayWasteFactor + "|" + costs.ext_IndirectFactorAmount + "|" + costs.ext_IndirectFactorMultiplier + "|"
					+ costs.ext_IndirectComment + "|" + costs.ext_Premium + "|" + costs.ext_DWL_PriceListMultiplier + "|" + costs.ext_PriceIncrease + "|" + costs.ext_SFN + "|" + costs.ext_DealerMarkup + "|"
					+ costs.ext_DealerPoints + "|" + costs.ext_RCS + "|" + costs.ext_Count + "|" + costs.ext_Count * costs.ext_Cost + "|" + costs.ext_Count * costs.ext_SFN + "|" + costs.ext_Count * costs.ext_RCS);
		}

		// A child that is a quote stopper is skipped together with its whole subtree. Children
		// that are not TypeableEntity are always visited.
		Iterator children = object.getChildren();
		while (children.hasNext()) {
			EntityObject child = (EntityObject) children.next();

			if (child instanceof TypeableEntity) {
				TypeableEntity te = (TypeableEntity) child;
				if (!te.isItemQuoteStopper()) {
					printEntityRow(child, output);
				}
			} else {
				printEntityRow(child, output);
			}
		}
	}

	private static void printHeaderRow(PrintStream output) {
        // These column titles must match the field order written by printEntityRow, one title per
        // "|" field.
        output.println("Entity|Option|desc|rawMatID|FinFam|ext_class|DBCostPerUnit|Currency|BaseCostPerUnit("+ IceBoxConfiguration.getISOHomeCurrency()+
        ")|Quantity|DisplayQuantitySmall|UnitsName|DisplayQuantityLarge|" +
        		"DisplayUnits|Cost|MaterialFactor|WasteFactor|DisplayWasteFactor|"+
        		"IndirectFactorAmount|IndirectFactorMultiplier|IndirectComment|Premium|DWL_PriceListMultiplier|USPrice Increase|"+
                "SFN|DealerMarkup|DealerPoints|RCS|Count|Extended Cost|Extended SFN|Extended RCS");
	}

}
