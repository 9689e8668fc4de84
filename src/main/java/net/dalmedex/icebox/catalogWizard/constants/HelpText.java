/*
 * Builds one HTML help page for each step of the catalog wizard when the class is initialized, and
 * keeps each page in a public static String field for other code to read. The static initializer
 * fills fifteen help fields in separate blocks. Each block gathers a title, a summary, a list of
 * prerequisites, a list of results, and a two-level ordered map from GUI section names to item
 * names and descriptions, then passes them to generateHelpText. That method joins the markup
 * constants declared at the top with the supplied text, walking both map levels in insertion
 * order, and returns the page as one string. The markup constants are compile-time constants, so
 * they are usable regardless of declaration order, while the help fields hold text only once
 * static initialization has finished.
 */
package net.dalmedex.icebox.catalogWizard.constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Only static members are declared. Each page is built solely from the arguments passed to
 * generateHelpText, so no state is shared between the step blocks.
 */
public class HelpText {

	// Formatting
	public static final String BOLD = "<B>";
	/**
	 * The tags are plain uppercase HTML strings. generateHelpText pairs each start tag with its
	 * END_ counterpart, while BR and LIST_ITEM have no closing constant.
	 */
	public static final String END_BOLD = "</B>";
	public static final String BR = "<BR>";
	public static final String ITALIC = "<I>";
	public static final String END_ITALIC = "</I>";
	/**
	 * Every prerequisite, result and GUI item starts with this tag. UNLIST on the next line is the
	 * tag generateHelpText appends after each run of such items.
	 */
	public static final String LIST_ITEM = "<LI>";
	public static final String UNLIST = "</UL>";
	public static final String UNDERLINE = "<U>";
	public static final String END_UNDERLINE = "</U>";
	public static final String BIG = "<BIG>";
	public static final String END_BIG = "</BIG>";
	public static final String STRONG = "<STRONG>";
	public static final String END_STRONG = "</STRONG>";
	public static final String EMPHASIZED = "<EM>";
	public static final String END_EMPHASIZED = "</EM>";
	public static final String HEADING1 = "<H1>";
	public static final String END_HEADING1 = "</H1>";
	public static final String HEADING2 = "<H2>";
	public static final String END_HEADING2 = "</H2>";

	/**
	 * Like the other fourteen help fields below, this one is null until its block in the static
	 * initializer assigns it.
	 */
	public static String SETTINGS_STEP_HELP;

	public static String FIND_CATALOGS_STEP_HELP;

	public static String RAW_DATA_STEP_HELP;

	public static String NAME_SEARCH_STEP_HELP;

	public static String EXTRACT_STEP_HELP;
	
	public static String PROPERTIES_STEP_HELP;

	public static String SIF_IMPORT_HELP;
	
	public static String PRODUCT_LIST_STEP_HELP;

	public static String SVG_STEP_HELP;
	
	public static String ASSET_SEARCH_STEP_HELP;

	public static String LOAD_CATALOG_STEP_HELP;

	public static String TYPE_MAP_STEP_HELP;
	
	public static String FINISH_MAP_STEP_HELP;

	public static String REPORT_STEP_HELP;
	
	public static String RESOURCE_MAPPING_STEP_HELP;
	
	static {

		// Help for the settings step
		{
			// Each step's data sits in its own brace block, so the same local names (title,
			// summary, prerequisites, results, guiHelp, help) can be declared again in the next
			// block without clashing.
			String title = "Settings Step";
			String summary= "This step sets some initial information.";
			ArrayList<String> prerequisites = new ArrayList<String>();
			// A single "None" entry renders as one list item reading None. An empty list would
			// render only the closing UNLIST tag.
			prerequisites.add("None");
			ArrayList<String> results = new ArrayList<String>();
			results.add("Information is set to the specific manufacturer.");
			// LinkedHashMap keeps insertion order, so sections appear on the page in the order
			// they are put here, and so do the items within each section. Putting an existing key
			// again would replace its text but keep its first position.
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp = 
				new LinkedHashMap<String, LinkedHashMap<String, String>>();
			
			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			help.put("Name", "Name of the client");
			help.put("Abbreviation", "Three or less letter abbreviation used by ICE");
			help.put("Catalog Date", "Date the catalogs were created.  Or if the first time, 01-01-2001.");
			guiHelp.put("Manufacturer and Product Information", help);
			
			// A fresh map is needed for every section. guiHelp keeps a reference to the map it was
			// given, so further puts into the previous map would also show up under the earlier
			// section.
			help = new LinkedHashMap<String, String>();
			help.put("Working", "Folder where temporary files and processing of them will take place.");
			help.put("Final", "Folder where the final processed files will be moved to.");
			guiHelp.put("Folder Information", help);
			
			help = new LinkedHashMap<String, String>();
			help.put("3D Max Dir Filename", "Location of the...");
			help.put("3D Max Batch Filename", " Location of the...");
			guiHelp.put("3D Studio Max Script Setup", help);
			
			help = new LinkedHashMap<String, String>();
			// The concatenated parts form one description with no BR between them, so it renders
			// as a single paragraph under its item.
			help.put("ICE Environment Variable", "Location of the ICE code.  This is used to find where the " +
					"properties files are located.  If this is not set, you will need to find the folder above " +
					"the ICE folder Property_Files.");
			guiHelp.put("General", help);

			// generateHelpText keeps no reference to its arguments, so only the returned string
			// outlives this block; the lists and maps above become unreachable when the block
			// ends.
			SETTINGS_STEP_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}
		
		// Help for the find catalogs step
		{
			String title = "Find Catalogs Step";
			String summary= "This step sets some initial information.";
			ArrayList<String> prerequisites = new ArrayList<String>();
			prerequisites.add("None");
			ArrayList<String> results = new ArrayList<String>(); 
			results.add("List of the catalog names as referred to by the manufacturer.  Usually terse abbreviations.");
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp = 
				new LinkedHashMap<String, LinkedHashMap<String, String>>();
			
			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			help.put("Root Folder", "Folder where the names of the catalogs might be found.");
			help.put("Refresh", "Updates the directory listing specified from the Root Folder field.");
			help.put("Possible Catalog Options", "List of source directory contents.");
			help.put("Manual Entry", "Manually add a catalog name");
			// The section key becomes a bold, underlined heading, and the four items above are
			// listed beneath it in the order they were put.
			guiHelp.put("Source", help);

			help = new LinkedHashMap<String, String>();
			help.put("Selected Catalogs List", "List of currently selected catalog names.");
			help.put("Remove button", "Removes the selected catalog from the set.");
			guiHelp.put("Selected Catalogs", help);
			
			FIND_CATALOGS_STEP_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}
		
		// Help for the raw data step
		{
			String title = "Raw Data Step";
			String summary= "This step specifies where the raw catalog information is stored, such as SIF, " +
					"XRef and assets.";
			ArrayList<String> prerequisites = new ArrayList<String>();
			prerequisites.add("List of catalogs");
			ArrayList<String> results = new ArrayList<String>(); 
			results.add("Locations for each catalog's SIF, XRef and asset files.");
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp = 
				new LinkedHashMap<String, LinkedHashMap<String, String>>();
			
			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			help.put("Catalog", "Name of the catalog");
			help.put("SIF", "Root folder where the SIF files are location");
			help.put("SIF 1", "The first SIF file that contains a list of products (SKUs).");
			help.put("SIF 2", "The second SIF file that contains information about the product (SKU).");
			help.put("SIF 3", "The third SIF file that contains a list of options.");
			help.put("XRef", "The XREF file that maps options to products (SKUs).");
			help.put("2D Assets", "Location or file where the 2D assets are location.  Zip files will be unzipped.");
			help.put("3D Assets", "Location or file where the 3D assetes are location.  Zip files will be unzipped.");
			// Keys are the labels a user sees on screen. generateHelpText prints each key in
			// STRONG tags, followed by a line break and its description.
			guiHelp.put("Raw Data Table", help);

			help = new LinkedHashMap<String, String>();
			help.put("Clear Row", "Clears the information in the currently selected row.");
			help.put("Fill Remaining...", "By using the first row (must be filled correctly), all other empty cells will be " +
					"filled by replacing the first row's catalog with each subsequent catalog name.");
			help.put("Edit...", "Edit's the currently selected row.");
			guiHelp.put("Buttons", help);
			
			help = new LinkedHashMap<String, String>();
			help.put("Directory Explorer", "The left panel displays a directory structure.  The '...' browses the system.");
			help.put("Raw Data Locations", "The right panel displays a list of options that point to various files" +
					".  Select a file or folder on the left Directory Explorer then click Add next to the field to " +
					"populate.");
			// This section's items reappear word for word in the SIF import step, but each step
			// builds its own map instances, so editing one page's text leaves the other unchanged.
			guiHelp.put("Edit Dialog", help);
			
			RAW_DATA_STEP_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}

		// Help for the name search step
		{
			String title = "Name Search Step";
			// generateHelpText performs no HTML escaping, so characters such as > in the arrow
			// reach the page exactly as typed.
			String summary= "This step specifies what the full or long name of the catalog is.  (I.e. LNX -> Linx)";
			ArrayList<String> prerequisites = new ArrayList<String>();
			prerequisites.add("List of catalogs");
			// Two prerequisites give two LI entries, in the order added, before the single closing
			// UNLIST.
			prerequisites.add("Location of SIF 1 verified.");
			ArrayList<String> results = new ArrayList<String>(); 
			results.add("Full/long names associated with each catalog.");
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp = 
				new LinkedHashMap<String, LinkedHashMap<String, String>>();
			
			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			help.put("Catalogs", "List of current catalogs.");
			help.put("Possible Sources", "List of each catalog's SIF 1 file.");
			help.put("Long Names", "List of selected long names or 'NA' if not specified.");
			help.put("File Contents", "First few lines of the selected SIF 1 file.");
			help.put("Select", "Sets the highlighted text from File Contents to the selected catalog.");
			guiHelp.put("Catalog Names", help);

			NAME_SEARCH_STEP_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}

		// Help for the extract step
		{
			String title = "Extract Step";
			String summary= "Raw catalog files are moved into the specified Scratch folder and extracted " +
					"if needed.";
			ArrayList<String> prerequisites = new ArrayList<String>();
			prerequisites.add("List of catalogs.");
			prerequisites.add("SIF, XRef and asset files specified and verified.");
			ArrayList<String> results = new ArrayList<String>(); 
			results.add("Structure in Scratch is created based on catalog information.  Raw catalog files " +
					"are moved into the specified Scratch folder and extracted if needed.");
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp = 
				new LinkedHashMap<String, LinkedHashMap<String, String>>();
			
			// With no controls to describe, a placeholder section and item both named None are
			// used. The empty description leaves nothing after the item's BR, so the section still
			// shows one bold None entry.
			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			help.put("None", "");
			guiHelp.put("None", help);

			EXTRACT_STEP_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}
		
		// Help for the properties step
		{
			String title = "Properties Step";
			String summary= "ICE load properties are automatically generated.";
			ArrayList<String> prerequisites = new ArrayList<String>();
			prerequisites.add("List of catalogs.");
			prerequisites.add("SIF, XRef and asset files specified and verified.");
			prerequisites.add("Assets are moved and extracted to proper location.");
			ArrayList<String> results = new ArrayList<String>(); 
			results.add("Load properties are generated and placed in the code workspace.  After this step " +
					"is run, refresh the code workspace.");
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp = 
				new LinkedHashMap<String, LinkedHashMap<String, String>>();
			
			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			// These keys are property names shown only as text; nothing in this class reads or
			// writes those properties.
			help.put("catalog.DatabaseName", "List of catalogs to be used by ICE.");
			help.put("Manufacterer", "Name of manufacturer.");
			help.put("data.extDatabaseHost", "Server where to look for the assets.");
			help.put("catalog.ResourceLocation", "Location on the database host where the assets are stored.");
			guiHelp.put("Properties Table", help);

			PROPERTIES_STEP_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}

		
		// Help for the SIF import step
		{
			String title = "SIF Import Step";
			String summary= "Parses the SIF with a specific parser to get all necessary catalog information. " +
					"The information here is autogenerated and should only be changed if incorrect.";
			ArrayList<String> prerequisites = new ArrayList<String>();
			prerequisites.add("List of catalogs.");
			prerequisites.add("SIF, XRef and asset files specified and verified.");
			prerequisites.add("SIF, XRef and asset files extracted to scratch folder and verified.");
			ArrayList<String> results = new ArrayList<String>(); 
			results.add("One *.import file generated per catalog.");
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp = 
				new LinkedHashMap<String, LinkedHashMap<String, String>>();
			
			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			help.put("Catalog", "Catalog name.");
			// The eight items of this table section print in put order, from Catalog down to
			// Parser.
			help.put("SIF Location", "Folder right above where the SIF files are located in the scratch folder.");
			help.put("SIF 1", "SIF 1 file.");
			help.put("SIF 2", "SIF 2 file.");
			help.put("SIF 3", "SIF 3 file.");
			help.put("XRef Location", "Folder right above where the XRef file is located.");
			help.put("XRef", "XRef file.");
			help.put("Parser", "Specified parser which will correctly parse the flavor of SIF files.");
			guiHelp.put("Catalogs Table", help);

			// The button and edit sections repeat the raw data step's wording; the only difference
			// is that the last section is titled Edit Row instead of Edit Dialog.
			help = new LinkedHashMap<String, String>();
			help.put("Clear Row", "Clears the information in the currently selected row.");
			help.put("Fill Remaining...", "By using the first row (must be filled correctly), all other empty cells will be " +
					"filled by replacing the first row's catalog with each subsequent catalog name.");
			help.put("Edit...", "Edit's the currently selected row.");
			guiHelp.put("Buttons", help);
			
			help = new LinkedHashMap<String, String>();
			help.put("Directory Explorer", "The left panel displays a directory structure.  The '...' browses the system.");
			help.put("Raw Data Locations", "The right panel displays a list of options that point to various files" +
					".  Select a file or folder on the left Directory Explorer then click Add next to the field to " +
					"populate.");
			guiHelp.put("Edit Row", help);
			
			SIF_IMPORT_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}
		
		// Help for the product list step
		{
			String title = "Product List Step";
			String summary= "Parses the SIF to get product SKUs, structure and options.";
			ArrayList<String> prerequisites = new ArrayList<String>();
			prerequisites.add("List of catalogs.");
			prerequisites.add("SIF, XRef and asset files specified and verified.");
			ArrayList<String> results = new ArrayList<String>(); 
			results.add("List of product SKUs and options.");
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp = 
				new LinkedHashMap<String, LinkedHashMap<String, String>>();
			
			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			help.put("Catalog", "Catalog name.");
			help.put("Product Source", "Which file to pull the SKUs from, typically SIF 1.");
			help.put("Product Desc. Source", "Which file to pull the product descriptions, typically SIF 2.");
			help.put("Option Source", "Which file to pull the options from, typically SIF 3");
			guiHelp.put("Catalogs Table", help);

			PRODUCT_LIST_STEP_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}

		// Help for the SVG / ASE processing step
		{
			String title = "Process SVG / ASE Step";
			String summary= "This step processes the original 2D and 3D assets to their necessary " +
				"SVG and ASE counterparts. " +
				"(I.e. CAD2D -> SVG, CAD3D -> ASE)";
			ArrayList<String> prerequisites = new ArrayList<String>();
			// Seven prerequisites and four results each become their own LI entry, and each list
			// is closed by a single UNLIST.
			prerequisites.add("Autocad installed");
			prerequisites.add("Font2SVG installed (once / computer)");
			prerequisites.add("CAD2SVG installed");
			prerequisites.add("3DStudioMax installed");
			prerequisites.add("List of catalogs");
			prerequisites.add("CAD 2D files extracted & copied to Scratch Data location");
			prerequisites.add("CAD 3D files extracted & copied to Scratch Data location");
			ArrayList<String> results = new ArrayList <String>();
			// The doubled backslash is a Java escape, so the page shows a single backslash, as in
			// CAD\2D.
			results.add("Original CAD 2D files copied into the catalog CAD\\2D folder");
			results.add("Original CAD 3D files copied into the catalog CAD\\3D folder");
			results.add("SVG files processed and copied into the catalog SVG folder");
			results.add("ASE files processed and copied into the catalog ASE folder");
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp =
				new LinkedHashMap<String, LinkedHashMap<String, String>>();

			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			help.put("2D Asset Creation Progress Bar", "The progress bar will show status of the 2D asset creation.");
			// The two-part literal is joined into one description; no BR is added, so it reads as
			// one sentence after the item name.
			help.put("CAD2SVG Prompt", "You will be prompted to run CAD2SVG on the scratch data 2D asset " +
					"folders.  After CAD2SVG completes, click yes.");
			help.put("3D Asset Creation Progress Bar", "The progress bar will show status of the 3D asset creation.");
			help.put("File Copy", "The progress bar will show status of the files being copied. Upon " +
					"completion, click next.");
			guiHelp.put("Progress", help);
			
			SVG_STEP_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}
		
		// Help for the asset search step
		{
			String title = "Asset Search Step";
			String summary= "Used to find asset files for each catalog based on the SKU, and determine what is " +
					"missing.  Writes a file per catalog to the dated manufacturer's catalog folder.";
			ArrayList<String> prerequisites = new ArrayList<String>();
			prerequisites.add("List of catalogs.");
			prerequisites.add("SIF, XRef and asset files specified and verified.");
			prerequisites.add("Product list generated.");
			ArrayList<String> results = new ArrayList<String>();
			results.add("Breakdown of each's catalogs existing assets based on SKU name.");
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp =
				new LinkedHashMap<String, LinkedHashMap<String, String>>();

			// The 2D and 3D keys are used again in the Search Results section below. Because they
			// go into a different section map, they do not overwrite each other.
			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			help.put("Catalog", "Catalog name.");
			help.put("2D", "Folder to look in for the 2D asset files.");
			help.put("3D", "Folder to look in for the 3D asset files.");
			guiHelp.put("Asset Location Table", help);
			
			help = new LinkedHashMap<String, String>();
			help.put("2D Extension", "Extension to look for that denotes a 2D asset file.");
			help.put("3D Extension", "Extension to look for that denotes a 3D asset file.");
			guiHelp.put("Options", help);
			
			help = new LinkedHashMap<String, String>();
			help.put("SKU Input", "List of SKUs to search for.  Based on the product list and catalog selected.");
			help.put("Search", "Looks for the selected catalog's assets.");
			help.put("Save as CSV", "Saves current search table in a comma separated file that can be opened in a spreadsheet.");
			guiHelp.put("SKU Input", help);
			
			help = new LinkedHashMap<String, String>();
			help.put("SKU", "SKU.");
			help.put("2D", "Was a file of the SKU name and extension found?");
			help.put("3D", "Was a file of the SKU name and extension found?");
			// The percent sign is ordinary text here, because the string is appended directly and
			// never passed through a format method.
			help.put("% Found", "Found at the bottom of the table, the percent of exact matches found.");
			help.put("2D Variants", "Number of 2D Variant names found, full SKU string must exist in " +
					"the variant name.  All variants are listed below");
			help.put("3D Variants", "Number of 3D Variant names found, full SKU string must exist in " +
					"the variant name.  All variants are listed below");
			guiHelp.put("Search Results", help);
			
			ASSET_SEARCH_STEP_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}

		// Help for the load catalog step
		{
			String title = "Load Catalog Step";
			String summary = "This step loads UV3 and Type infomation from ASE files for the following " +
					"Type Map and Finish Map steps";
			ArrayList<String> prerequisites = new ArrayList<String>();
			prerequisites.add("Property Files created with the relevant data");
			prerequisites.add("Load Properties updated to use new Property Files");
			prerequisites.add("ASE files located within the Final ASE Folder");
			// The braces around Catalog Date are literal text; nothing in this class substitutes
			// placeholders.
			prerequisites.add("SIF Data located within the Final Catalog\\{Catalog Date} Folder");
			ArrayList<String> results = new ArrayList<String>();
			results.add("UV3 and Type data collected for use in the Type Map and Finish Map Step");
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp = 
				new LinkedHashMap<String, LinkedHashMap<String, String>>();
			
			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			help.put("Catalog Chooser", "Use this area to determine the catalog you want to begin finish " +
					"mapping.");
			help.put("Get Catalog Info", "Begins the process of gathering the UV3 and Type information");
			help.put("Clear Console", "Clears the status console");
			guiHelp.put("Catalog Chooser", help);
			
			help = new LinkedHashMap<String, String>();
			help.put("Progress Bar", "Gives an overall view of the entire progress");
			help.put("Console", "Shows the exact ASE file being processed");
			guiHelp.put("Status", help);
			
			LOAD_CATALOG_STEP_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}
		
		// Help for the type mapping step
		{
			String title = "Type Mapping Step";
			String summary = "This step maps the 'Type' to either a Finish, Grade, or Type for the Finish Mapper";
			ArrayList<String> prerequisites = new ArrayList<String>();
			prerequisites.add("Load Catalog step completed successfully");
			ArrayList<String> results = new ArrayList<String>();
			results.add("SQL file containing type mapping queries");
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp = 
				new LinkedHashMap<String, LinkedHashMap<String, String>>();
			
			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			help.put("Type Selector", "Choose a type and and either Finish, Grade, or Type to map");
			help.put("Map Button", "Use this button to map the two selected items");
			help.put("Remove Button", "Use this button to unmap the selected item");
			// Renders as Type\Map Table because the doubled backslash is one escaped character.
			help.put("Type\\Map Table", "Shows a list of all types and maps");
			help.put("Write Button", "After all types have been mapped, use the write button to produce " +
					"the corresponding SQL file");
			guiHelp.put("Type Map", help);
			
			TYPE_MAP_STEP_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}
		
		// Help for the finish mapping step
		{
			String title = "Finish Map Step";
			String summary = "This step maps UV3 within a particular catalog to finishes of the same catalog";
			ArrayList<String> prerequisites = new ArrayList<String>();
			prerequisites.add("Load Catalog step completed successfully");
			ArrayList<String> results = new ArrayList<String>();
			results.add("SQL file containing finish mapping queries");
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp = 
				new LinkedHashMap<String, LinkedHashMap<String, String>>();
			
			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			// Three joined literals make one description item, which still displays as a single
			// list entry under the Finish Map section.
			help.put("UV3 Selector", "The first window is a collection of uv3s from the chosen catalog " +
					"(selected in the load catalog step).  The second window is a list of ALL possible " +
					"finishes for the selected uv3.");
			help.put("Map Button", "Use this button to map the two selected items");
			help.put("Remove Button", "Use this button to unmap the selected item");
			help.put("UV3\\Type Table", "Shows a list of all finishes and types");
			help.put("Asset Example", "Lists all possible examples for the uv3 & finish combination " +
					"selected in the UV3 Selector.  The chosen UV3 will also be highlighted within the " +
					"Asset Example 3D viewer.");
			help.put("Write Button", "After all finishes have been mapped, use the write button to produce " +
					"the corresponding SQL file");
			guiHelp.put("Finish Map", help);
			
			FINISH_MAP_STEP_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}
		
		// Help for the report step
		{
			String title = "Report Step";
			String summary = "This step shows processing time per each step that is non-manual as well as " +
					"counts for catalogs.";
			ArrayList<String> prerequisites = new ArrayList<String>();
			prerequisites.add("Entire process run from start to finish.");
			ArrayList<String> results = new ArrayList<String>();
			results.add("Reports on catalogs and time.");
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp = 
				new LinkedHashMap<String, LinkedHashMap<String, String>>();
			
			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			help.put("Step", "List of steps that are non-manual and can be timed.");
			help.put("Time", "Time it took to run the step in minutes and seconds.");
			guiHelp.put("Processing", help);
			
			help = new LinkedHashMap<String, String>();
			help.put("Catalog", "Name of the catalog.");
			// Each count description is static text displayed in the Counts section; no values are
			// computed in this class.
			help.put("Products", "A count of the number of products found in the catalog's SIF 1 file.");
			help.put("Options", "A count of the number options found in the catalog's SIF 2 file.");
			help.put("SVG", "A count of the number of SVG (2D) asset files found in the raw catalog.");
			help.put("ASE", "A count of the number of ASE (3D) asset files found in the raw catalog.");
			help.put("SVG Discrepency", "Difference of the found number of products and the found " +
					"number of SVG files.");
			help.put("ASE Discrepency", "Difference of the found number of products and the found " +
					"number of ASE files.");
			guiHelp.put("Counts", help);
			
			help = new LinkedHashMap<String, String>();
			help.put("Time per SKU", "The calculate time it took to process the SKU.  For the most " +
					"accurate reading, all the steps need to be run.");
			guiHelp.put("Other", help);
			
			REPORT_STEP_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}
		
		// Help for the resource mapping step
		{
			String title = "Resource Mapping Step";
			String summary = "This step specifies how resources are mapped in ICE.";
			ArrayList<String> prerequisites = new ArrayList<String>();
			// The single prerequisite carries two sentences joined into one list item.
			prerequisites.add("Entire process run from start to finish.  For texture pattern mapping, the " +
					"Product Parse step must be run each time.");
			ArrayList<String> results = new ArrayList<String>();
			results.add("Database table full of resource mappings.");
			LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp = 
				new LinkedHashMap<String, LinkedHashMap<String, String>>();
			
			LinkedHashMap<String, String> help = new LinkedHashMap<String, String>();
			help.put("Attribute Table", "Current table from the database.");
			// An empty description still produces the item name followed by a BR with nothing
			// after it.
			help.put("Buttons", "");
			guiHelp.put("Attribute Mapping", help);
			
			help = new LinkedHashMap<String, String>();
			help.put("Texture Mapping table", "This holds all the options and all related information " +
					"about the mapping.");
			help.put("Pattern Mapping", "This has three parts, Options, Patterns and Textures.");
			// The numbered steps are one continuous string with no BR between them, so they render
			// as a single flowing paragraph rather than separate lines.
			help.put("How to Use:", "1) run the Product Parse step, 2) press 'Refesh Options', 3) load " +
					"in a textures list, 4) match options to textures, 5)  test any existing patterns " +
					"(Test All button), 6) add patterns and test, 7)  use the visual verifier to make " +
					"sure options were mapped correctly, 8)  Add patterns to attribute mapping table " +
					"(Add Pattern to Table button), 9)  write to database.");
			guiHelp.put("Texture Pattern Mapping", help);
			
			help = new LinkedHashMap<String, String>();
			// BR constants are concatenated into the value, so each tag definition renders on its
			// own line inside a single list item. ON, OD, GN and GD are the tag names the later
			// descriptions in this section use.
			help.put("Tags for Option Information", "ON = Option #" +
					BR + "OD = Option Description" +
					BR + "GN = Group #" +
					BR + "GD = Group Description");
			// Two consecutive BRs leave a blank line between paragraphs. The bracketed pattern
			// syntax is only shown to the user; generateHelpText passes it through without
			// interpreting it.
			help.put("Basic Pattern Structure", "To generate a pattern based on option information, patterns are made " +
					"up of one or more functions enclosed in square brackets [ ].  Placing an option information tag inside " +
					"the square brackets with pull that options related information.  So, [ON] would generate o20 if the " +
					"option number was o20." +
					BR + BR + "Patterns are generated in a linear fashion based on how the functions are placed, for " +
					"example, if we have an option number o20 with a description of BLACK LAM, and we specified [ON][OD] " +
					"we would get 'o20BLACK LAM'." +
					BR + BR + "All periods are automatically removed and all multiple spaces are reduced to one space.");
			help.put("Add Text Tag (>)", "The > tag is used to add text to the pattern. For example, [>prefix][ON] would generate " +
					"'prefixo20'.  This tag is not required, but may be necessary to differentiate between the option number tag " +
					"ON and a prefix of ON.");
			// Lowercase <i> tags are written straight into this text instead of using ITALIC, and
			// the < characters of the pattern syntax sit beside them unescaped. Both reach the
			// page exactly as typed.
			help.put("Replace First Tag (<)", "The < tag is used to replace the first instance of a string with another string.  " +
					"The format for this tag is [<{replace}{with}]., where <i>replace</i> is the string that needs to be replaced " +
					"and <i>with</i> is the string to place into the string.  For example, [OD<{ }{-}] will generate 'BLACK-LAM'.  " +
					"[OD<{ }{}] will create BLACKLAM.  [OD<{L}{XXX}] will create' BXXXACK LAM.");
			// Worked example from the text: replacing every L in BLACK LAM with XXX gives BXXXACK
			// XXXAM, whereas the first-only tag above gives BXXXACK LAM.
			help.put("Replace All Tag (<<)", "The << tag follows the Replace First tag with the exception that all instance of " +
					"the replace string will be replace.  For example, [OD<<{L}{XXX}] produces 'BXXXACK XXXAM'.");
			// Per the examples in the text, using a space as the end marker captures up to the
			// first space (BLACK), and using it as the start marker captures everything after it
			// (LAM).
			help.put("Capture Substring Tag (!)", "This tag returns a substring from the provided option information tag.  It's " +
					"format is [Option Info Tag!start*end].  Start and end are optional.  If start is not specified, the substring " +
					"will start at the first character.  If end is not specified, the substring will go to the last character.  " +
					"Start and end are any given string.  " +
					BR + BR + "For example, [OD!* ] will give BLACK.  [OD! *] will give LAM.  [OD!BL* ] will give ACK.");
			// The example result BLA is three characters long, taken from indexes 0, 1 and 2, so
			// the character at the end index itself is not captured.
			help.put("Capture Substring by Index Range (!)", "This is nearly the same as the regular capture tag except that you " +
					"can specify the range of characters to capture.  The second difference is the format: [OD!{start}{end}] where " +
					"start and end are integers.  Zero (0) is the first character index." +
					BR + BR + "For example, [OD!{0,3}] gives 'BLA'.");
			help.put("Capture Substring by Start Index (!)", "This tag is a short hand for Capture by Range.  It's format is " +
					"[Option Info Tag!{start} where Option Info tag can be ON, OD, GN or GD and start is an integer.  This will " +
					"capture everything after the start index.  Zero (0) is the first character index.");
			// The pattern syntax is shown as text; nothing in this class interprets the @ tag or
			// its curly-brace parts.
			help.put("One to One Mapping (@)", "This tag is used when there is a one to one mapping of a option to a single texture.  " +
					"The format is this: [@{ONOD}{filename}].  The first curly brace structure contains a concatenation of the " +
					"option number and option description.");
			// In the first example, COLTA captured from index 3 gives TA, and .30 becomes 30 under
			// the period-removal rule described in the Basic Pattern Structure entry; together
			// these produce the TA30 prefix shown.
			help.put("Examples", "Given ON = <i>.30</i>, OD = <i>COLOR:  Straw</i>, GN = <i>COLTA</i> and GD = " +
					"<i>Select Stylus Fabric Color</i>" +
					BR + BR + "To get TA30-Straw:  [GN!{3}][ON][-][OD!: *]" +
					BR + "To get Stylus_Straw_COLOR:  [GD! * ][OD!: *][OD!* ]" +
					BR + "To get Stylus-Fabric-Straw:  [GD!Select*Color][OD!: *][<<{ }{-}]");
			guiHelp.put("Pattern Mapping Tags", help);

			help = new LinkedHashMap<String, String>();
			// A single BR starts a new line and a double BR leaves a blank line. The last three
			// save options are labels only, with no explanation after them.
			help.put("Match", "Max Displayed Matches is the number of matches that will be presented i the table." +
					BR + BR + "Use Number will use the Option number to help in the matching." +
					BR + BR + "Use Description will use the Option Description in the matching." +
					BR + BR + "Match button will do a percentage match between a string made from the number and/or " +
					"description versus the list of textures provided." +
					BR + BR + "Move Textures button will move all the textures in the Textures table from a deep " +
					"directory to a single one." +
					BR + "Visual Verifier will display a visual representation of mapped options to textures." +
					BR + "Ignore Option after first match.  When testing, once a match is found any other pattern that " +
					"would have matched that option will ignore it (speeds up testing)." +
					BR + BR + "Save Unmatched Options" +
					BR + "Save Texture Analysis" +
					BR + "Save Matches");
			guiHelp.put("Pattern Mapping Options", help);

			help = new LinkedHashMap<String, String>();
			// All of the panel's controls are described inside one item, separated by BR tags, so
			// the section shows a single bold entry named Patterns Panel.
			help.put("Patterns Panel", "Pattern text field.  There are two text fields, the first is for " +
					"the patter, the second is for the extension." +
					BR + "The pattern table is editable." +
					"Test button tests the currently highlighted (selected) pattern row." +
					BR + "Test Selected button tests all the patterns that have the check box marked." +
					BR + "Test All button will test all the patterns." +
					BR + "Map One to One button will generate a pattern based on the selected row in the options " +
					"table and use the filename in the Matched column and map the two." +
					BR + "Clear Selected button will clear all check boxes in the patterns table." +
					BR + "Remove button will remove the selected pattern row." +
					BR + "Add Pattern to Table button will add the selected patterns to the resource map table " +
					"on the Attribute Mapping tab." +
					BR + "Sort Patterns button will sort the patterns based on the number of options mapped." +
					BR + "Clear Table button will clear the option table of all matches.");
			guiHelp.put("Pattern Mapping Patterns", help);

			help = new LinkedHashMap<String, String>();
			// As with the other panel sections, the controls are listed within one item using BR
			// separators.
			help.put("Textures Location", "This is where the tool will produce a list of textures.  Simply " +
					"select a top directory and all the filesnames will be listed.  This is a recursive search." +
					BR + "Search Texture Filenames will search the filename column for the given string." +
					BR + "View button will display a window with the given texture." +
					BR + "Rename button allows the texture filename to be renamed.");
			guiHelp.put("Pattern Mapping Texture Panel", help);
			
			help = new LinkedHashMap<String, String>();
			// An empty key and an empty value give a section heading followed by one list item
			// with no visible name or text.
			help.put("", "");
			guiHelp.put("Pattern Mapping Visual Verifier", help);

			// This is the last help field assigned; after this line the static initializer
			// finishes and all fifteen fields hold their pages.
			RESOURCE_MAPPING_STEP_HELP = generateHelpText(title, summary, prerequisites, results, guiHelp);
		}
	}
	
	/**
	 * Generates an HTML help page for a step, using the markup constants at the top of this class.
	 * @param title step title
	 * @param summary short description of the step
	 * @param prerequisites list items shown under Prerequisites
	 * @param results list items shown under Results
	 * @param guiHelp GUI sections, each mapping item names to their descriptions
	 * @return the help page as HTML text
	 */
	public static String generateHelpText(String title, String summary, ArrayList<String> prerequisites, 
			ArrayList<String> results, LinkedHashMap<String, LinkedHashMap<String, String>> guiHelp) {
		
		// The page is built strictly left to right by appending, so output order equals append
		// order. For the report step, the page starts with <H1><BIG><STRONG>Report
		// Step</H1></STRONG></BIG>.
		StringBuffer buffer = new StringBuffer();
		
		// Title
		buffer.append(HEADING1 + BIG + STRONG + title + END_HEADING1 + END_STRONG + END_BIG);

		// Summary
		buffer.append(HEADING2 + EMPHASIZED + BOLD + UNDERLINE + "Summary:" + END_HEADING2 + END_UNDERLINE +
				END_BOLD + END_EMPHASIZED);
		// The summary follows its heading directly, with a trailing BR. A null summary would
		// appear as the text null, because string concatenation converts null that way.
		buffer.append(summary + BR);

		// Prerequisites
		buffer.append(HEADING2 + EMPHASIZED + BOLD + UNDERLINE + "Prerequisites:" + END_HEADING2 + END_UNDERLINE +
				END_BOLD + END_EMPHASIZED);
		// Each entry is appended as LIST_ITEM plus its text with no separator. A null list throws
		// NullPointerException at size(), while an empty list adds nothing but the UNLIST below.
		// For the report step this gives <LI>Entire process run from start to finish.</UL>.
		for (int i=0; i<prerequisites.size(); i++) {
			buffer.append(LIST_ITEM + prerequisites.get(i));
		}
		// One UNLIST closes the whole run of items, and it is appended even when the list was
		// empty.
		buffer.append(UNLIST);

		// Results
		buffer.append(HEADING2 + EMPHASIZED + BOLD + UNDERLINE + "Results:" + END_HEADING2 + END_UNDERLINE +
				END_BOLD + END_EMPHASIZED);
		// This works like the prerequisites loop. For example, the SVG step's four results produce
		// four LI entries followed by one UNLIST.
		for (int i=0; i<results.size(); i++) {
			buffer.append(LIST_ITEM + results.get(i));
		}
		buffer.append(UNLIST);
		
		// GUI Text
		buffer.append(HEADING2 + EMPHASIZED + BOLD + UNDERLINE + "GUI Help:" + END_HEADING2 + END_UNDERLINE +
				END_BOLD + END_EMPHASIZED);
		
		// For each section of buttons and fields...
		Set sections = guiHelp.keySet();		
		// Sections are walked by position in the key set, which for a LinkedHashMap follows
		// insertion order, so they print in the order the static block put them. An empty guiHelp
		// leaves only the GUI Help heading at the end of the page.
		for (int i=0; i<sections.size(); i++) {
			// A key array is built again on each pass and the i-th key is picked. toString on a
			// String key returns the key itself.
			String section = sections.toArray()[i].toString();
			
			// section name
			buffer.append(BOLD + UNDERLINE + section + END_UNDERLINE + END_BOLD);
			// With raw types, values come back untyped. For the maps built above, get never
			// returns null here, because every key read from the key set was put with a non-null
			// map.
			LinkedHashMap items = guiHelp.get(section);
			Set itemNames = items.keySet();
			
			// description for each button/field
			for (int j=0; j<itemNames.size(); j++) {
				// Items are taken by position in the same way as sections, so they print in their
				// put order.
				String itemName = itemNames.toArray()[j].toString();
				// The literal closing tag is the same text as END_STRONG. For the report step's
				// first item this gives <LI><STRONG>Step</STRONG>.
				buffer.append(LIST_ITEM + STRONG + itemName + "</STRONG>");
				// The description goes on a new line after BR. Concatenation turns the untyped
				// value into text, so an empty description, as in the extract step, leaves a bare
				// BR.
				buffer.append(BR + items.get(itemName));
				// Each item is followed by its own UNLIST, so a section with four items emits four
				// of them plus the one appended after this loop.
				buffer.append(UNLIST);
			}
			
			// This closes the section after its items. A section with no items still gets this
			// single UNLIST after its bold heading.
			buffer.append(UNLIST);
		}
		
		// The whole page is returned as one string with no newline characters, since none of the
		// appended constants or texts contains one.
		return buffer.toString();
	}
	
}
