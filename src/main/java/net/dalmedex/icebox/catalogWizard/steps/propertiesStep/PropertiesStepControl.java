/*
 * Builds the wizard step that collects six catalog property values in a two-column table and turns
 * them into property files. dataSetup fills the table from Registry.getPropertyFileValues(),
 * adding defaults only for missing keys, and updateInformation copies edited cells back into that
 * shared map. runStep calls generateProperties, which writes a main and a debug file, copies both
 * under the folder named by the ICE environment variable, and rewrites load.properties there so
 * only this client's entries stay active. Rows 0 to 5 always stand for the same six keys, so every
 * method that reads or writes the table by row index must keep that order.
 */
package net.dalmedex.icebox.catalogWizard.steps.propertiesStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTable;

import net.dalmedex.icebox.catalogWizard.constants.DirectoryStructure;
import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.constants.PropertiesConstants;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.utility.FileCopy;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.utility.XMLUtility;

public class PropertiesStepControl extends AbstractStepControl implements ActionListener 
{
	/**
	 * Registers this control as the Set Default button's listener, so the window's button must
	 * already exist when its constructor returns; the click is routed through actionPerformed.
	 */
	public PropertiesStepControl(String name)
	{
		super(name);
	
		setHelpText(HelpText.PROPERTIES_STEP_HELP);
		window = new PropertiesStepWindow();
		
		((PropertiesStepWindow) window).getSetDefaultButton().addActionListener(this);
	}
	
	@Override
	public void setupOnTabSelection()
	{
		
	}

	/**
	 * Rebuilds the table and fills in only keys that are still null, so values loaded from a saved
	 * session or typed earlier survive, while setDefaultValues overwrites them all.
	 */
	@Override
	public void dataSetup()
	{
		((PropertiesStepWindow) window).getPropertyTableModel().clearTable();
		
		
		// The first column takes the display labels from PropertiesConstants.PROPERTIES in key-set
		// order; the values are then placed by fixed row index, so each label only lines up with
		// its value if that order matches the six keys below.
		Set set = PropertiesConstants.PROPERTIES.keySet();
		
		for(int index = 0; index < PropertiesConstants.PROPERTIES.size(); index++)
		{
			String key = set.toArray()[index].toString();
			
			Vector row = new Vector();
			row.add(PropertiesConstants.PROPERTIES.get(key));
			// An empty placeholder fills the Value column until the setValueAt calls below replace
			// it.
			row.add("");
			
			((PropertiesStepWindow) window).getPropertyTableModel().addRow(row);
		}
		
		String catalogFolderLocation = WizardUtility.reverseSlashes(DirectoryStructure
				.getCatalogsFolder());
		
		String furnitureName = Registry.getClient().getAbbreviation() + "_furniture";
		
		String catalogList = createListOfCatalogs();
		
		if(Registry.getPropertyFileValues().get("catalog.DatabaseName") == null)
		{
			// An empty catalog list falls back to "unknown" here, whereas setDefaultValues stores
			// the empty string.
			if(!catalogList.equals(""))
				Registry.getPropertyFileValues().put("catalog.DatabaseName", catalogList);
			else
				Registry.getPropertyFileValues().put("catalog.DatabaseName", "unknown");
		}
		
		if(Registry.getPropertyFileValues().get("Manufacturer") == null)
			Registry.getPropertyFileValues().put("Manufacturer", Registry.getClient().getName());
		
		if(Registry.getPropertyFileValues().get("data.extDatabaseHost") == null)
			Registry.getPropertyFileValues().put("data.extDatabaseHost", "//localhost");
		
		if(Registry.getPropertyFileValues().get("catalog.ResourceLocation") == null)
			Registry.getPropertyFileValues().put("catalog.ResourceLocation", catalogFolderLocation);
		
		if(Registry.getPropertyFileValues().get("data.extDatabaseName") == null)
			Registry.getPropertyFileValues().put("data.extDatabaseName", furnitureName.toLowerCase());
		
		if(Registry.getPropertyFileValues().get("load.setSplashScreen") == null)
			Registry.getPropertyFileValues().put("load.setSplashScreen", "lanmerex");
		
		((PropertiesStepWindow) window).getPropertyTableModel().setValueAt(Registry.getPropertyFileValues().get("catalog.DatabaseName"), 0, 1);
		
		((PropertiesStepWindow) window).getPropertyTableModel().setValueAt(Registry.getPropertyFileValues().get("Manufacturer"), 1, 1);
		
		((PropertiesStepWindow) window).getPropertyTableModel().setValueAt(Registry.getPropertyFileValues().get("data.extDatabaseHost"), 2, 1);
		
		((PropertiesStepWindow) window).getPropertyTableModel().setValueAt(Registry.getPropertyFileValues().get("catalog.ResourceLocation"), 3, 1);
		
		((PropertiesStepWindow) window).getPropertyTableModel().setValueAt(Registry.getPropertyFileValues().get("data.extDatabaseName"), 4, 1);
		
		((PropertiesStepWindow) window).getPropertyTableModel().setValueAt(Registry.getPropertyFileValues().get("load.setSplashScreen"), 5, 1);
		
		WizardUtility.packColumns(((PropertiesStepWindow) window).getPropertyTable(), 5);
		
	}

	@Override
	public boolean errorTest()
	{
		return false;
	}

	@Override
	public boolean runStep()
	{
		markStartTime();
		
		generateProperties();
		
		markEndTime();
		return false;
	}

	@Override
	public String statusText()
	{
		return null;
	}

	/**
	 * Copies column 1 of rows 0 to 5 back into the registry under the same keys dataSetup reads,
	 * so edits reach saveDataFromSession and later visits to this step.
	 */
	@Override
	public void updateInformation()
	{
		JTable temp = ((PropertiesStepWindow) window).getPropertyTable();
		
		Registry.getPropertyFileValues().put("catalog.DatabaseName", WizardUtility.getTableStringValue(temp, 0, 1));
		Registry.getPropertyFileValues().put("Manufacturer", WizardUtility.getTableStringValue(temp, 1, 1));
		Registry.getPropertyFileValues().put("data.extDatabaseHost", WizardUtility.getTableStringValue(temp, 2, 1));
		Registry.getPropertyFileValues().put("catalog.ResourceLocation", WizardUtility.getTableStringValue(temp, 3, 1));
		Registry.getPropertyFileValues().put("data.extDatabaseName", WizardUtility.getTableStringValue(temp, 4, 1));
		Registry.getPropertyFileValues().put("load.setSplashScreen", WizardUtility.getTableStringValue(temp, 5, 1));
	}
	
	/**
	 * Joins each catalog name with the client abbreviation as prefix, comma-separated; for
	 * abbreviation "AB" and catalogs "x" and "y" it returns "AB_x, AB_y", and for no catalogs it
	 * returns "".
	 */
	private String createListOfCatalogs()
	{
		String catalogList = "";
		
		for(int index = 0; index < Registry.getClient().getListOfCatalogs().size(); index++)
		{
			catalogList += Registry.getClient().getAbbreviation() + "_" + Registry.getClient().getListOfCatalogs().get(index);
			
			// The separator is skipped after the last entry, so the list has no trailing comma.
			if(index < Registry.getClient().getListOfCatalogs().size() - 1)
				catalogList += ", ";
		}
		
		return catalogList;
	}
	
	/**
	 * Reads the six table values, fills the template placeholders, writes the main and debug
	 * files, then updates load.properties and copies both files into the ICE property folder.
	 */
	private void generateProperties()
	{
		String preText = PropertiesConstants.propertyFile;
		String debugPreText = PropertiesConstants.debugPropertyFile;
		
		int index = 0;
		String catalogList = "";
		String manufacturer = "";
		String host = "";
		String catalogLocation = "";
		String furnitureName = "";
		String splashScreen = "";
		
		// The post-increment walks rows 0 to 5 in the same order the table was filled, so each
		// variable gets its intended row.
		catalogList = WizardUtility.getTableStringValue(((PropertiesStepWindow)window).getPropertyTable(), index++, 1);
		manufacturer = WizardUtility.getTableStringValue(((PropertiesStepWindow)window).getPropertyTable(), index++, 1);
		host = WizardUtility.getTableStringValue(((PropertiesStepWindow)window).getPropertyTable(), index++, 1);
		catalogLocation = WizardUtility.getTableStringValue(((PropertiesStepWindow)window).getPropertyTable(), index++, 1);
		furnitureName = WizardUtility.getTableStringValue(((PropertiesStepWindow)window).getPropertyTable(), index++, 1);
		splashScreen = WizardUtility.getTableStringValue(((PropertiesStepWindow)window).getPropertyTable(), index++, 1);
		
		
		String debugCatalogLocation = WizardUtility.reverseSlashes(catalogLocation);
		
		// replaceAll treats its second argument as a replacement pattern, so a value containing a
		// backslash or dollar sign is not inserted literally.
		String propertyText = preText.replaceAll("<catalogs>", catalogList);
		propertyText = propertyText.replaceAll("<database>", host);
		propertyText = propertyText.replaceAll("<client>", manufacturer);
		propertyText = propertyText.replaceAll("<client_database>", furnitureName);
		propertyText = propertyText.replaceAll("<splash_screen>", splashScreen);
		
		String debugText = debugPreText.replaceAll("<catalog_resource>", debugCatalogLocation);
		
		// Both output files are named from the lowercased client name, one plain and one with a
		// Debug suffix, and the same names are used for the copies and the load.properties
		// entries.
		String fileLocation = DirectoryStructure.getDataClientDateFolder() + File.separator + Registry.getClient().getName().toLowerCase() + ".properties";
		
		WizardUtility.writeFile(fileLocation ,propertyText);
		
		String debugFileLocation = DirectoryStructure.getDataClientDateFolder() + File.separator + Registry.getClient().getName().toLowerCase() + "Debug.properties";
		
		WizardUtility.writeFile(debugFileLocation ,debugText);
		
		// If ICE is unset, getenv returns null and every path built from it begins with "null".
		String iceFolder = System.getenv("ICE");
		
		String copyPropertyLocation = iceFolder + File.separator + "Property_Files" + File.separator + Registry.getClient().getName().toLowerCase() + ".properties";
		String copyDebugPropertyLocation = iceFolder + File.separator + "Property_Files" + File.separator + Registry.getClient().getName().toLowerCase() + "Debug.properties";
		
		ArrayList loadPropertyFile = WizardUtility.readFileAsArray(iceFolder + File.separator + "Property_Files" + File.separator + "load.properties");
		
		boolean textFound = false;
		
		// Enable this client's main and debug states and comment out every other active line.
		for(int x = 0; x < loadPropertyFile.size(); x++)
		{
			// Null lines are replaced with empty strings so the later String casts and the join
			// loop do not fail on them.
			if(loadPropertyFile.get(x) == null)
			{
				loadPropertyFile.set(x, "");
			}
			else
			{
				// For client "Acme", a line "#Load.mainState=Property_Files.acme" loses every '#',
				// becoming active; the following line, expected to be the debug state, is
				// uncommented the same way.
				if(((String)loadPropertyFile.get(x)).contains("Load.mainState=Property_Files." + Registry.getClient().getName().toLowerCase()))
				{
					textFound = true;
					
					loadPropertyFile.set(x, ((String)loadPropertyFile.get(x)).replaceAll("#", ""));
					if(x + 1 < loadPropertyFile.size() && loadPropertyFile.get(x+1) != null)
						loadPropertyFile.set(x+1, ((String)loadPropertyFile.get(x+1)).replaceAll("#", ""));
				
					// Skips the line just uncommented, so the else branch does not comment it out
					// again.
					x++;
				}
				else
				{
					// Every other non-blank line not already starting with '#' is commented out,
					// e.g. "Load.mainState=Property_Files.other" becomes
					// "#Load.mainState=Property_Files.other".
					if(!((String)loadPropertyFile.get(x)).trim().equals("") && ! ((String)loadPropertyFile.get(x)).substring(0, 1).equals("#"))
						loadPropertyFile.set(x, "#" + (String)loadPropertyFile.get(x)); 
				}
			}
			
		}
		
		// When no entry for this client exists, a comment header plus active main and debug lines
		// are appended, keeping the main-then-debug pairing the loop above expects.
		if(!textFound)
		{
			loadPropertyFile.add("#" + Registry.getClient().getName());
			loadPropertyFile.add("Load.mainState=Property_Files." + Registry.getClient().getName().toLowerCase());
			loadPropertyFile.add("Load.debugState=Property_Files." + Registry.getClient().getName().toLowerCase() + "Debug");
		}
		
		String file = "";
		
		// Lines are joined with "\n" and no newline follows the last line.
		for(int x = 0; x < loadPropertyFile.size(); x++)
		{
			if(loadPropertyFile.get(x) != null)
				file += (String)loadPropertyFile.get(x);
			
			if(x < loadPropertyFile.size() - 1)
				file += "\n";
		}
		
		WizardUtility.writeFile(iceFolder + File.separator + "Property_Files" + File.separator + "load.properties", file);
		
		try
		{
			// The copies are made after load.properties is rewritten; a failed copy is only
			// printed, and the warning message below is still shown.
			FileCopy.copy(new File(fileLocation), new File(copyPropertyLocation));
			FileCopy.copy(new File(debugFileLocation), new File(copyDebugPropertyLocation));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		WizardUtility.packColumns(((PropertiesStepWindow) window).getPropertyTable(), 5);
		
		WizardUtility.showWarningMessage("Properties Created", "Please refresh your Load_Properties folder in the Eclipse IDE.");
		
	}

	/**
	 * Automatic runs skip the table edits and apply the defaults directly.
	 */
	@Override
	public void runAutomaticStep()
	{
		setDefaultValues();
	}

	/**
	 * Only five keys are read back from the properties segment; Manufacturer is not among them, so
	 * dataSetup fills it from the client name if it is still absent.
	 */
	@Override
	public void loadDataToSession(String text)
	{
		String propertiesText = XMLUtility.readXMLSegment("properties", text);
		
		
		String value = XMLUtility.readXMLSegment("catalog.DatabaseName", propertiesText);
		Registry.getPropertyFileValues().put("catalog.DatabaseName", value);
		
		value = XMLUtility.readXMLSegment("data.extDatabaseHost", propertiesText);
		Registry.getPropertyFileValues().put("data.extDatabaseHost", value);
		
		value = XMLUtility.readXMLSegment("catalog.ResourceLocation", propertiesText);
		Registry.getPropertyFileValues().put("catalog.ResourceLocation", value);
		
		value = XMLUtility.readXMLSegment("data.extDatabaseName", propertiesText);
		Registry.getPropertyFileValues().put("data.extDatabaseName", value);
		
		value = XMLUtility.readXMLSegment("load.setSplashScreen", propertiesText);
		Registry.getPropertyFileValues().put("load.setSplashScreen", value);
	}

	/**
	 * Writes every key currently in the registry map, not just the six table keys, as one line
	 * each inside a properties segment nested one level deeper than offset.
	 */
	@Override
	public void saveDataFromSession(BufferedWriter output, int offset)
	{
		XMLUtility.startXMLSegment(output, "properties", offset + 1);
		
		
		Set set = Registry.getPropertyFileValues().keySet();
		
		for(int index = 0; index < set.size(); index++)
		{
			String key = set.toArray()[index].toString();
			
			if(Registry.getPropertyFileValues() != null)
				XMLUtility.writeXMLLine(output, key, Registry.getPropertyFileValues().get(key), offset + 2);
			
		}
		
		
		XMLUtility.endXMLSegment(output, "properties", offset + 1);
		
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == ((PropertiesStepWindow) window).getSetDefaultButton())
		{
			setDefaultValues();
		}
	}

/**
 * Overwrites all six registry values with defaults derived from the client and the catalogs
 * folder, then pushes them into rows 0 to 5 in the same order dataSetup uses.
 */
private void setDefaultValues()
{
	String catalogFolder =WizardUtility.reverseSlashes(DirectoryStructure.getCatalogsFolder());
	String furnitureName = Registry.getClient().getAbbreviation() + "_furniture";

	Registry.getPropertyFileValues().put("catalog.DatabaseName", createListOfCatalogs());
	Registry.getPropertyFileValues().put("Manufacturer",  Registry.getClient().getName());
	Registry.getPropertyFileValues().put("data.extDatabaseHost","//localhost");
	Registry.getPropertyFileValues().put("catalog.ResourceLocation",catalogFolder);
	Registry.getPropertyFileValues().put("data.extDatabaseName", furnitureName.toLowerCase());
	Registry.getPropertyFileValues().put("load.setSplashScreen", "lanmerex");

	((PropertiesStepWindow) window).getPropertyTableModel().setValueAt(Registry.getPropertyFileValues().get("catalog.DatabaseName"), 0, 1);

	((PropertiesStepWindow) window).getPropertyTableModel().setValueAt(Registry.getPropertyFileValues().get("Manufacturer"), 1, 1);

	((PropertiesStepWindow) window).getPropertyTableModel().setValueAt(Registry.getPropertyFileValues().get("data.extDatabaseHost"), 2, 1);

	((PropertiesStepWindow) window).getPropertyTableModel().setValueAt(Registry.getPropertyFileValues().get("catalog.ResourceLocation"), 3, 1);

	((PropertiesStepWindow) window).getPropertyTableModel().setValueAt(Registry.getPropertyFileValues().get("data.extDatabaseName"), 4, 1);

	((PropertiesStepWindow) window).getPropertyTableModel().setValueAt(Registry.getPropertyFileValues().get("load.setSplashScreen"), 5, 1);

	WizardUtility.packColumns(((PropertiesStepWindow) window).getPropertyTable(), 5);

}

}
