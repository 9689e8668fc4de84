package net.lanmerex.icebox.icequote;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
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
 * Writes a pipe-separated cost breakdown to a file the user picks, or to standard output.
 */
public final class CostReport {

	
	private static Logger logger = Logger.getLogger(CostReport.class);
	
	/**
	* Prints all the cost info for the piece
	*/ 
	public static void printCosts(Vector v) {
		
		// This stays on System.out if the chooser returns null or the file cannot be opened. The
		// identity check further down relies on that.
		PrintStream ps = System.out;  //Default value - print to log
		FileOutputStream fos = null;
		
		File f = IceFileUtilities.pickFileUsingChooser(new CSVFileFilter(),IceApp.getAMainWindow());
		if (f != null)
		{
			try {
				fos = new FileOutputStream(f);
				ps = new PrintStream(fos);
			} catch (IOException e) {
				IceApp.showLogMessage("Error writing to file, using ICE log for output.\nIs the file open in another application?");
			}
		}
		
		logger.debug("Cost Breakdown:");
		
		// Print in CSV format..
		ps.println("User Info|"+IceBoxConfiguration.getName());
		ps.println("|" + IceBoxConfiguration.getCompany());
		ps.println("|" + IceBoxConfiguration.getEmail());
		ps.println("Ice Version|" + IceApp.iceVersion);
		ps.println("Date of export|"+ IceApp.getLogTimeStamp());
		ps.println("...................................");		
		
		// This check comes after the user and version lines are written, so those lines appear
		// even when costing is not permitted.
		if (!IceBoxConfiguration.isCostView())  //TODO: make a separate price view flag
		{
			System.out.println("   Costing permissions not available in auth key.");
			IceApp.showLogMessage("You don't have permission to view this information");
			return;
		}
		
		// The column order here must match the field order in printEntityRow.
		printHeaderRow(ps); //Print the column heading row
		
		//Now print all the info for the selected objects
		Iterator e = v.iterator();		
		while (e.hasNext()) {
			EntityObject eo = (EntityObject)e.next();
			printEntityRow(eo, ps);		
		}
		
		if (ps == System.out)
		{
			IceApp.showLogMessage("Done writing information to the ICE log.");
		} else {
			IceApp.showLogMessage("Done writing information to "+ f.toString());
		}
		
		try {
			// The stream is closed only when a file was actually opened. Closing it flushes the
			// remaining output.
			if (fos != null)
				fos.close();  //SAFETY POINT - make sure the file buffer gets forced out fully
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	/**
	 * Prints the entity's description, then one row per costed entity in its breadth-first
	 * enumeration.
	 */
	private static void printEntityRow(EntityObject eo, PrintStream ps) {
		boolean sortByFamily = true;
		
		ps.println(eo.getDescription());
		
		//Get all the child Entities
		Vector selectedEntities = new Vector();
		for (Enumeration e = eo.breadthFirstEnumeration();e.hasMoreElements();) {
			selectedEntities.add((EntityObject) e.nextElement());
		}		
		
		//Sort the vector
		//Here we sort it so all the raw materials are next to each other
		if (sortByFamily) {
			// Each TypeableEntity is inserted right after the last already-placed entity with the
			// same raw material family. With no match it goes to the front. For families A, B, A
			// the list becomes [A], then [B, A], then [B, A, A].
			Vector temp = (Vector) selectedEntities.clone();
			selectedEntities.clear();
			Iterator itemIt = temp.iterator();
			
			while (itemIt.hasNext()) {
				EntityObject z = (EntityObject) itemIt.next();
				if (z instanceof TypeableEntity) {
					//Try to sort by family...
					TypeableEntity te = (TypeableEntity) z;
					//Get the rawMaterial family
					String myRawMaterialFamily = te.getRawMaterialFamily();
					
					int count = 0;
					for (count = selectedEntities.size()-1; count >= 0; count--)
					{
						EntityObject theCompareObj = (EntityObject) selectedEntities.get(count);
						
						//TODO - Should we check other things besides RawMaterial Family (parent class etc)?
						if (theCompareObj instanceof TypeableEntity)
						{
							String cfr = ((TypeableEntity)theCompareObj).getRawMaterialFamily();
							// A null family never matches, so entities with a null family always
							// go to the front.
							if (cfr != null && cfr.equals(myRawMaterialFamily)) {
								break;  //Break - we found the right spot
							}
						}						
					}
					//NOTE: Here count is either the index of the last matched element,
					// or -1 if nothing matched.
					//This logic inserts at count + 1 to put the new element right after the last match
					
					selectedEntities.insertElementAt(z, count + 1);  //This will insert at the specified index, shifting the other one over
				} else {
					//Not typeable, just add it
					selectedEntities.add(z);
				}
			}
		}
		
		//Output all the relevant information for each item
		Iterator c = selectedEntities.iterator();
		while (c.hasNext()) {
		 	EntityObject obj = (EntityObject)c.next();
		 	
		 	if (obj instanceof TypeableEntity)
		 	{
		 		TypeableEntity te = (TypeableEntity) obj;
		 		
		 		TypeableEntity.CostInfoContainer ciContainer = new TypeableEntity.CostInfoContainer();
		 		te.addExtraQuoteInfo(ciContainer);
		 		
		 		// Rows whose cost or count is zero or negative are skipped silently.
		 		if (ciContainer.ext_Cost > 0 && ciContainer.ext_Count > 0)
		 		{
		 			String name = te.getDescription();
		 			String productId = te.getRawMaterialId();
		 			String currencyName = te.getCostCurrency();
		 			
		 			//Print the row 
		 			ps.println("|" + ciContainer.ext_option + "|" + name+ "|" + productId + "|" +  te.getRawMaterialFamily()+ "|" +  te.getFinishFamily() + "|" +  ciContainer.ext_class    + "|" + ciContainer.ext_CostPerUnit + "|" + currencyName + "|" + ciContainer.ext_BaseCostPerUnit + "|" + ciContainer.ext_Quantity + "|" +  ciContainer.ext_DisplayQuantitySmall + "|" +  ciContainer.ext_UnitsName + "|" + ciContainer.ext_DisplayQuantityLarge + "|" +  ciContainer.ext_DisplayUnits + "|" + ciContainer.ext_Cost   + "|" +  ciContainer.ext_MaterialFactor  + "|" +  ciContainer.ext_WasteFactor + "|" +  ciContainer.ext_DisplayWasteFactor + "|" + ciContainer.ext_IndirectFactorAmount  + "|" + ciContainer.ext_IndirectFactorMultiplier   + "|" +  ciContainer.ext_IndirectComment      + "|" + ciContainer.ext_Premium       + "|" +  ciContainer.ext_SFN           + "|" + ciContainer.ext_DealerMarkup        + "|" + ciContainer.ext_DealerPoints    + "|" + ciContainer.ext_RCS          + "|" +  ciContainer.ext_Count          + "|" +  ciContainer.ext_Count * ciContainer.ext_Cost        + "|" + ciContainer.ext_Count * ciContainer.ext_SFN       + "|" + ciContainer.ext_Count * ciContainer.ext_RCS);
		 		}
		 	} else {
		 		//Non-typable item, print what basics we do know
		 		ps.println("|" + obj.getId() + "|" + obj.getDescription());
		 	}
		}
		
        //Print an empty line
        ps.println();
	}
	
	
	private static void printHeaderRow(PrintStream ps) {
		final String costLabel = "Cost";
		// The base cost column is labelled with the home currency ISO code.
		final String basecostLabel = "BaseCostPerUnit(" + IceBoxConfiguration.getISOHomeCurrency() + ")";

		//Labels
        String content="";
        content += "SelectedEntity|";
        content += "Option|";
        content += "desc|";
        content += "rawMatID|";
        content += "MatFam|";
        content += "FinFam|";
        content += "ext_class|";
        content += "DBCostPerUnit|";
        content += "Currency|";
        content += basecostLabel + "|";
        content += "Quantity|";
        content += "DisplayQuantitySmall|";
        content += "UnitsName|";
        content += "DisplayQuantityLarge|";
        content += "DisplayUnits|";
        content += costLabel + "|";
        content += "MaterialFactor|";
        content += "WasteFactor|";
        content += "DisplayWasteFactor|";
        content += "IndirectFactorAmount|";
        content += "IndirectFactorMultiplier|";
        content += "IndirectComment|";
        content += "Premium|";
        content += "SFN|";
        content += "DealerMarkup|";
        content += "DealerPoints|";
        content += "RCS|";
        content += "Count|";
        content += "Extended Cost|";
        content += "Extended SFN|";
        content += "Extended RCS";
        
        ps.println(content);
	}
}
