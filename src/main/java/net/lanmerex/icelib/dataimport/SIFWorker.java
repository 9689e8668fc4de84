package net.lanmerex.icelib.dataimport;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JProgressBar;

import net.lanmerex.icelib.ui.dataEditor.MainWindow;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.basemodule.util.FinishMapping;

import org.apache.log4j.Logger;

/**
 * This class handles the reading, parsing, and PL database creation for SIF imports.
 *
 */
public class SIFWorker extends Thread {

	private static Logger logger = Logger.getLogger(SIFWorker.class);

	/*-----MEMBER VARIABLES----*/
	// The readers allow access to the raw SIF files
	private FileReaderSIF readerTOC	 = new FileReaderSIF();
	private FileReaderSIF readerProd = new FileReaderSIF();
	private FileReaderSIF readerOpt	 = new FileReaderSIF();
	private FileReaderSIF readerSO	 = new FileReaderSIF();
	private FileReaderSIF readerTO	 = new FileReaderSIF();
	/**
	 * These are filled by loadSOData and read by readOptionData, so the SO pass must run first.
	 */
	private Vector<String> poNames = new Vector<String>();


	// This structure imposes the heirarchy on the re-organized data. It can
	// be used to easily transverse the tree.
	private TOCStructure toc;

	/**
	 * This holds the root of the Option/Type tree.
	 */
	public TreeItem rootOption = new TreeItem("ROOT", null, -1, "ROOT");

	/**
	 * Holds the three import files.
	 */
	private File[] files = null;

	
	private JProgressBar progressBar = null;
	private MainWindow callingWindow = null;
	
	//User Prompted vars
	private String manufacturer 		= "Unknown";
	private String manufacturerCode 	= "UN";
	private String productLine 			= "Unknown";
	private String productLineCode		= "KNOWN";
	private String separatorChar		= "_";
	private String fabricSelection		= "Fabric Selection";
	private String colorSelection		= "Color Selection";
	private String colorAttribute		= "KNL_Fabric_Grade_Color";
	private String fabricAttribute		= "KNL_DIV_Fabric_Grade";

	/**
	 * This map is static and shared by all workers. Each constructor puts the same pairs again.
	 * "O" and "P" both map to Base_Price.
	 */
	private static final HashMap<String, String> attributeNames = new HashMap<String, String>();
	/**
	 * This holds the attribute names whose proxy SQL has already been logged, across both the TO
	 * and option passes.
	 */
	NoDuplicateVector<String> proxies = new NoDuplicateVector<String>();
	private String textExt = "";
	private String textPath = "";
	private String imgExt = "";
	private String imgPath = "";
	
	private Vector<String> ON_SUPPRESSION = new Vector<String>();
	private Vector<String> OG_SUPPRESSION = new Vector<String>();
	
	private Vector<String> ON_INCLUSION 	= new Vector<String>();
	private Vector<String> G_INCLUSION 		= new Vector<String>();
	
	private Vector<String> finishList = new Vector<String>();
	private Vector<FinishMapping> finishMappingList = new Vector<FinishMapping>(); 
	private Vector<String> bucketsFinishOptions = new Vector<String>();
	private String finishClassName = null;
	private boolean editTypeClassName = false;
	private boolean enableProxieQueries = false;
	
	/**
	 * This holds the mapping of Option ID to Option object so we can look them up on the fly
	 * while we're reading the TO and SO data.
	 */
	public HashMap<String, Option> optionsContainer = new HashMap<String, Option>();

	/**
	 * This holds the mapping of Type ID to Type object. This allows us to look them up quickly.
	 */
	public HashMap<String, Type> typesContainer = new HashMap<String, Type>();
	/**
	 * This is keyed by prefixed, validated SO or PO names without the "_PO" suffix. It holds
	 * "NULL" placeholders until loadTOData resolves them.
	 */
	public HashMap<String, Type> typesForOptions = new HashMap<String, Type>();

	/*------------------------
	 * Public Functions
	 *---------------------*/
	//--------------------------------------------------------------------------------------------------
	/**
	 * Default Constructor
	 */
	public SIFWorker() {
		// Load the static variables with the attribute mapping for later use
		loadAttributeNames();
		
		// Create a custom object hierarchy template to organize the Table of Contents data
		toc = new TOCStructure(this);
	}


	/**
	 * Initializes the readers for the SIF files.
	 * @param files An array of the files to read. <b>Note:</b> should only be three files for the SIF.
	 * @return Returns true if the readers were initialized.
	 */
	public boolean initReaders(File[] files) {
		boolean successfulImport = false;

		// Anything other than exactly three files returns false and leaves every reader as it was.
		if (files.length == 3) {

			// Init the three input file readers
			initTOCReader		(files[0], "1");
			initProductReader	(files[1], "2");
			// The option, SO and TO readers all open the third file, each with its own section id,
			// so that file is read three separate times.
			initOptionReader	(files[2], "3");
			initSOReader		(files[2], "4");
			initTOReader		(files[2], "5");
			successfulImport = true;
		}




		return successfulImport;
	}

	/**
	 * Inits a reader for the Table of Contents
	 * @param f The file to read
	 * @param sectionId The section ID to identify what section of the file we're in.
	 */
	public void initTOCReader(File f, String sectionId) {
		readerTOC = new FileReaderSIF(f);
		readerTOC.setCurrentFileSectionId(sectionId);
	}

	/**
	 * Inits a reader for the Product/Descriptive Information section of the Product file.
	 * @param f The file to read
	 * @param sectionId The section ID to identify what section of the file we're in.
	 */
	public void initProductReader(File f, String sectionId) {
		readerProd = new FileReaderSIF(f);
		readerProd.setCurrentFileSectionId(sectionId);
	}

	/**
	 * Inits a reader for the Option data file.
	 * @param f The file to read
	 * @param sectionId The section ID to identify what section of the file we're in.
	 */
	public void initOptionReader(File f, String sectionId) {
		readerOpt = new FileReaderSIF(f);
		readerOpt.setCurrentFileSectionId(sectionId);
	}

	public void initSOReader(File f, String sectionId) {
		readerSO = new FileReaderSIF(f);
		readerSO.setCurrentFileSectionId(sectionId);
	}
	public void initTOReader(File f, String sectionId) {
		readerTO = new FileReaderSIF(f);
		readerTO.setCurrentFileSectionId(sectionId);
	}

	/**
	 * Closes all of the readers when we're done with the files.
	 * @throws IOException
	 */
	public void closeReaders() throws IOException {
		// Close the three file readers
		readerTOC.closeFile();
		readerProd.closeFile();
		readerOpt.closeFile();
	}
	
	//Add the Manufacturer_productLine name to any string
	public String addIdPrefix(String addTo) {
		// Example: with the defaults, "ABC" becomes "UN_KNOWN_ABC".
		StringBuffer result = new StringBuffer();
		result.append(manufacturerCode);
		result.append(separatorChar);
		result.append(productLineCode);
		result.append(separatorChar);
		result.append(addTo);
		
		return result.toString();
	}
	private void loadAttributeNames() {
		
		attributeNames.put("O", 	"Base_Price");
		attributeNames.put("P", 	"Base_Price");
		attributeNames.put("PV", 	"Plan_View");
		attributeNames.put("EV",	"Elevation_View");
		attributeNames.put("3D", 	"3D_Image");
		attributeNames.put("WU", 	"Option_Weight");
		attributeNames.put("VU", 	"Option_Volume");
		attributeNames.put("GC", 	"Generic_Code");
	}

	public static HashMap<String, String> getAttributeNames() {
		return attributeNames;
	}
	
	public void createAttributeProxies(SQLContainer sql) {
		Iterator<String> itr = attributeNames.keySet().iterator();
		while (itr.hasNext()) {
			String current = attributeNames.get(itr.next());
			// One query is built per key, using the mapped name as both id and label.
			sql.addQuery("attribute_proxies", "INSERT INTO attribute_proxies VALUES ('" + current
					+ "','" + current + "', 'net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy', " +
							"'null', '255', '0', 5.000,'null','null',0,1,0,0,0,0,1,0,0,0,0,0,2, 'null',0,0, 0, 0, 0);");
		}	
	}
	
	/**
	 * Adds an option to the container.
	 * @param optionToAdd The option to add.
	 */
	public void addOption(Option optionToAdd) {
		optionsContainer.put(optionToAdd.getId(), optionToAdd);
	}

	/**
	 * Adds a new type to the local type container.
	 * @param typeToAdd The type to add.
	 */
	public void addType(Type typeToAdd) {
		typesContainer.put(typeToAdd.getId(), typeToAdd);
	}

	public void addTypeForOptionKey(String key) {
		// Level 1 and "SO" mark this as a placeholder. Its id "NULL" is what loadTOData tests for.
		typesForOptions.put(key, new Type("NULL", null, 1, "SO"));
	}
	
	public void addTypeForOption(String key, Type type) {
		typesForOptions.put(key, type);
	}
	/**
	 * Finds an option in the Option container.
	 * @param optionId The option ID to find.
	 * @return The option object if found, otherwise null.
	 */
	public Option findOption(String optionId) {
		Option temp = null;

		temp = optionsContainer.get(optionId);

		return temp;
	}

	/**
	 * Finds a type in the type container.
	 * @param typeId The type ID to find.
	 * @return Returns the type object found, otherwise null.
	 */
	public Type findType(String typeId) {
		Type temp  = null;

		temp = typesContainer.get(typeId);

		return temp;
	}

	/**
	 * Finds a type in the typeoption list
	 * @param typeId The type ID to find.
	 * @return Returns the type object found, otherwise null.
	 */
	public Type findTypeForOption(String typeId) {
		Type temp = null;

		temp = typesForOptions.get(typeId);

		return temp;
	}

	/**
	 * Cleans up strings read in by the readers before they're stored. This
	 * fixes a few format problems in the original string from the SIF files.
	 * @param source The string to clean up
	 * @return The cleaned up string
	 */
	public static String validateString(String source) {
		// Null and empty strings are returned unchanged. Example: "(+5 & Up)" becomes
		// "plus5_and_Up": plus, space and ampersand are replaced, then the parentheses are
		// stripped.
		String temp = source;

		if (temp != null && temp.length() > 0) {

			// Replace all the plus signs
			while (temp.indexOf("+") > -1) {
				// String.replace swaps every occurrence, so each of these loop bodies runs at most
				// once.
				temp = temp.replace("+", "plus");
			}

			// Replace all the spaces
			while (temp.indexOf(" ") > -1) {
				temp = temp.replace(" ", "_");
			}

			// Replace all the ampersands
			while (temp.indexOf("&") > -1) {
				temp = temp.replace("&", "and");
			}

			// Replace all the single quotes
			while (temp.indexOf("'") > -1) {
				// Single quotes become backticks so the value cannot end a quoted SQL literal
				// built from it.
				temp = temp.replace("'", "`");
			}

			// Every '(' has already been removed by the time the '$' check below runs, so only a
			// leading '$' or '.' is left to strip there.
			if (temp.charAt(0) == '(') {
				temp = temp.substring(1, temp.length());
			}

			while (temp.indexOf('(') > -1) {
				int index = temp.indexOf('(');
				StringBuffer stripped = new StringBuffer(temp.substring(0, index));
				stripped.append(temp.substring(index + 1, temp.length()));
				temp = stripped.toString();
			}

			if (temp.charAt(0) == '$') {
				temp = temp.substring(1, temp.length());

				if (temp.charAt(0) == '(') {
					temp = temp.substring(1, temp.length());
				}
			}

			if (temp.charAt(0) == '.') {
				temp = temp.substring(1, temp.length());
			}

			if (temp.charAt(temp.length()-1) == ')') {
				temp = temp.substring(0, temp.length()-1);
			}

			while (temp.indexOf(')') > -1) {
				int index = temp.indexOf(')');
				StringBuffer stripped = new StringBuffer(temp.substring(0, index));
				stripped.append(temp.substring(index + 1, temp.length()));
				temp = stripped.toString();
			}
		}

		return temp;
	}

	/**
	 * Skips the header data if the TOC file is from a Project Matrix file.
	 * @param reader	The FileReader currently reading the TOC file.
	 * @return			Returns true if the file is a project matrix file.
	 * @throws IOException
	 */
	public boolean skipHeader(FileReaderSIF reader) throws IOException {
		boolean isProjectMatrixFile = false;
		ValuePair dataPair = null;

		// Read the first line in the file and see if it is a PM file
		dataPair = reader.readNextLine();

		// A normal file starts with two SL lines, and both are consumed. A ProjectMatrix file is
		// read up to the line containing "ELECTRONIC". In every case the first line is consumed.
		if (dataPair.keyMatches("SL") && reader.getPreviewKey().equalsIgnoreCase("SL")) {
			// Just a normal file, no skipping needed
			// Move to the end of the file identifier
			reader.readNextLine();
		}
		else if (dataPair.keyMatches("XX") && dataPair.getValue().indexOf("ProjectMatrix") > -1) {
			isProjectMatrixFile = true;

			// This is a Project Matrix file. Move to the line containing "ELECTRONIC"
			while (dataPair.getValue().indexOf("ELECTRONIC") == -1) {
				dataPair = reader.readNextLine();
			}
		}

		return isProjectMatrixFile;
	}


	/**
	 * Reads data from File 1: The table of contents. This data is
	 * what is actually on the list of items to buy.
	 * @param toc The TOCStructure used to hold the data
	 * @return Returns true if the operation completed successfully, false otherwise.
	 * @throws IOException
	 */
	public boolean readTOCStructure(TOCStructure toc) throws IOException {
		FileReaderSIF currentFileReader = readerTOC;
		boolean projectMatrixHeader = false;
		ValuePair currentData = null;
		boolean done = false;
		boolean success = false;

		// Checks to see if we're reading a project matrix file or not.
		projectMatrixHeader = skipHeader(currentFileReader);

		System.out.println("projectMatrixHeader=" + projectMatrixHeader);
		

		// read data from the TOC file
		currentData = currentFileReader.readNextLine();
		while (currentData != null && done == false) {

			if (projectMatrixHeader) {
				// In a ProjectMatrix file, an SL line followed by an SL line containing "End of
				// file" ends the read, and that line is not added. Otherwise every line up to the
				// end is added.
				if (currentData.getKey().equalsIgnoreCase("SL") &&
						currentFileReader.getPreviewKey().equals("SL") &&
						currentFileReader.getPreviewValue().indexOf("End of file") > -1) {
					// Reached the end of the file
					done = true;
				}
				else {
					toc.addItemToTOC(currentData);
					currentData = currentFileReader.readNextLine();
				}
			}
			else {
				toc.addItemToTOC(currentData);
				currentData = currentFileReader.readNextLine();
			}
			if (progressBar != null) {
				progressBar.setValue(currentFileReader.getProgressPercentage());
			}
		}

		success = true;

		return success;
	}


	/**
	 * This is a convenience method for getting the TOC structure object.
	 * @return The TOC structure
	 */
	public TOCStructure getTableOfContents() {
		return toc;
	}


	/**
	 * Adds reference to the actual option objects to each TOCLeafItem object.
	 * This spreads the information from the option object across to the TOC Structure.
	 */
	private void linkTOCToOptions() {
		// connect all of the nodes in the TOC to the corresponding option objects
		Vector pns = getTableOfContents().getListOfPNs();

		for (int x=0; x<pns.size(); x++) {
			String pn = ((TOCLeafItem)pns.elementAt(x)).getId();
			Option linkedOption = optionsContainer.get(pn);

			if (linkedOption != null) {
				((TOCLeafItem)pns.elementAt(x)).setUserObject(linkedOption);
			}
			else {
				System.out.println("ERROR [SIFWorker:linkTOCToOptons] Could not find '" + pn + "' in the list of options");

			}
		}
	}

	/**
	 * This method reads information about each top level product from
	 * File 2 (the Product/Descriptive Information section of the Product/Option file).
	 * @param toc The table of contents structure to add the data to
	 * @return Returns true if the operation completed successfully, false otherwise.
	 * @throws IOException
	 */
	public boolean readProductDescriptiveInformation(TOCStructure toc) throws IOException {
		FileReaderSIF currentFileReader = readerProd;
		ValuePair currentData = null;
		TOCItem currentTreeItem = null;
		Option currentOption = null;
		Type currentType = null;
		boolean success = true;
		ValuePair tempData = null;


		// read data from the product file
		currentData = currentFileReader.readNextLine();
		currentTreeItem = null;

		while (currentData != null) {
			if (progressBar != null) {
				// Divided by 3, this pass fills 0–33 of the bar. The SO and TO passes add offsets
				// of 30 and 60, so 50% through the TO pass shows 50/3+60 = 76.
				progressBar.setValue(currentFileReader.getProgressPercentage() / 3);
			}

			if (currentData.keyMatches("PN")) {
				// The prefix is added before validation here, while loadSOData and loadTOData
				// validate first. The two orders give the same id only when the manufacturer code,
				// product line code and separator contain no characters that validateString
				// rewrites.
				String testId = (validateString(addIdPrefix(currentData.getValue())));
				currentOption = findOption(testId);

				if (currentOption == null) {
					System.out.println("WARNING [SIFWorker:readProductDescriptiveInformation] Option " + testId + " is not in the Table Of Contents. Added on the fly.");
					// A PN missing from optionsContainer still gets an option, created with
					// rootOption as parent, so its attributes are not lost.
					currentOption = new Option(testId, rootOption, 0, "On-The-Fly Option");
					addOption(currentOption);
				}
				currentOption.isTopLevelOption = true;
				// Find the TOC tree item too
				currentTreeItem = toc.getProductById(testId);

				// Get the next piece of data off the stack. It may
				// be a PD key, so we need to handle that seperately
				currentData = currentFileReader.readNextLine();

				if (currentData.keyMatches("PD")) {
					// Add the description
					currentOption.setDescription(currentData.getValue().intern());
					currentOption.addAttribute(currentData.getKey().intern(), currentData.getValue().intern());

					if (currentTreeItem != null) {
						currentTreeItem.setProductDescription(currentData.getValue());
					}
					else {
						System.out.println("ERROR [SIFReader:readObjectAttributes] Could not find object " + testId + " to add description (" + currentData.getValue() + ")");
					}
				}

				String keyPreviewHolder = "";

				// Read a full set of product level datasets for this PN
				while (currentFileReader.getPreviewKey().startsWith("P") &&
						currentFileReader.isNumberedKey(currentFileReader.getPreviewKey()) &&
						!currentFileReader.getPreviewKey().equalsIgnoreCase("PN")) {
					keyPreviewHolder = currentFileReader.getPreviewKey();
					tempData = currentFileReader.readNextLine();

					// Found a product level dataset
					if (tempData.getKey().startsWith("P")) {
						currentOption.addAttribute(keyPreviewHolder, tempData.getValue());
					}
					else {
						System.out.println("ERROR [SIFImporter:readProductDescriptiveInformation] PL key not followed by P# key. Current dataset below.");
						currentFileReader.printCurrentDataSet();
					}
				}
				
				
				// At most one WT line is taken per product, directly after the numbered P lines.
				if (currentFileReader.getPreviewKey().equals("WT")) {
					keyPreviewHolder = currentFileReader.getPreviewKey();
					tempData = currentFileReader.readNextLine();

					// Found a product level dataset
					if (tempData.getKey().equals("WT")) {
						currentOption.addAttribute(keyPreviewHolder, tempData.getValue());
					}
					else {
						System.out.println("ERROR [SIFImporter:readProductDescriptiveInformation] PL key not followed by P# key. Current dataset below.");
						currentFileReader.printCurrentDataSet();
					}
				
				}

				boolean hasInclusion = false;

				// An empty G_INCLUSION means every G value is attached.
				if (G_INCLUSION != null && G_INCLUSION.size() > 0) {
					hasInclusion = true;
				}

				// Now read the generic data
				while (currentFileReader.getPreviewKey() != null && 
						currentFileReader.getPreviewKey().startsWith("G") &&
						currentFileReader.isNumberedKey(currentFileReader.getPreviewKey())) {
					tempData = currentFileReader.readNextLine();
					String gid = (validateString(addIdPrefix(tempData.getValue())));

					// The "_PO" suffix makes this id equal to the poName that readOptionData
					// builds for the same value. Example: with the defaults, "Base Frame" gives
					// "UN_KNOWN_Base_Frame_PO" in both places, so readOptionData reuses this type.
					gid += "_PO";

					// G types are attached only when the product also appears in the TOC. When
					// G_INCLUSION is non-empty, only raw G values listed in it are attached.
					if (currentTreeItem != null) {

						if (hasInclusion) {

							if (G_INCLUSION.contains(tempData.getValue())) {

								currentType = findType(gid);

								if (currentType == null) {
									currentType = new Type(gid, currentOption, 1, "G");
									addType(currentType);
								}

								currentOption.addChild(currentType);
							}
						}
						else {
							currentType = findType(gid);

							if (currentType == null) {
								currentType = new Type(gid, currentOption, 1, "G");
								addType(currentType);
							}

							currentOption.addChild(currentType);
						}
					}
				}

				// Read the rest of the data in the dataset for this product
				while (!currentFileReader.isEOF() &&  currentFileReader.getPreviewKey() != null && !currentFileReader.getPreviewKey().equalsIgnoreCase("PN")) {
					// Every remaining line before the next PN becomes an attribute of the current
					// option, whatever its key.
					tempData = currentFileReader.readNextLine();
					currentOption.addAttribute(tempData.getKey(), tempData.getValue());
				}
			}

			// An FI key or the end of input stops the product pass.
			if (currentFileReader.getPreviewKey() == null || currentFileReader.getPreviewKey().equalsIgnoreCase("FI")) {
				currentData = null;
			} else {
				currentData = currentFileReader.readNextLine();
			}
		}

		return success;
	}

	/**
	 * Calls the readOptionData() method with a null progress bar. This assumes that
	 * there is no UI to update progress on.
	 * @throws IOException
	 */
	public boolean readOptionData() throws IOException {
		return readOptionData(null);
	}

	public boolean loadSOData() throws IOException {
		boolean success = false;
		FileReaderSIF currentFileReader = readerSO;
		ValuePair currentData = null;


		currentData = new ValuePair("@@=@@");

		currentData = currentFileReader.readNextLine();

		// read data from the Product/Option file
		while (currentData != null ) {
			if (progressBar != null) {
				progressBar.setValue(currentFileReader.getProgressPercentage() / 3 + 30);
			}

			if (currentData.keyMatches("SO")) {
				// Each SO name gets a placeholder Type with id "NULL". loadTOData recognises it by
				// that id and swaps in the real type.
				addTypeForOptionKey(addIdPrefix(validateString(currentData.getValue())));
				currentData = currentFileReader.readNextLine();
			}
			else if (currentData.keyMatches("PO")) {
				// The raw PO values are kept so that readOptionData can strip them out of option
				// group names.
				poNames.add(currentData.getValue());
				currentData = currentFileReader.readNextLine();
			}
			else {
				currentData = currentFileReader.readNextLine();
			}
		}
		success = true;
		
		return success;
	}
	
	/**
	 * Method load TO data
	 * @throws IOException
	 */
	public boolean loadTOData () throws IOException {
		boolean success = false;
		FileReaderSIF currentFileReader = readerTO;
		ValuePair currentData  = null;
		
		currentData = new ValuePair("@@=@@");
		String poValue = null;
		String optionGroup = null;
		
		HashMap<String, String> extraData = new HashMap<String, String>();
		
		CreateFinishTemplate();
		// The read happens at the top of the loop, so the null that ends the input still passes
		// through the null check below.
		while (currentData != null ) {
			currentData = currentFileReader.readNextLine();

			if (progressBar != null) {
				progressBar.setValue(currentFileReader.getProgressPercentage() / 3 + 60);
			}

			if (currentData != null && currentData.keyMatches("PO")) {
				
				poValue = currentData.getValue();

				String poName = (addIdPrefix(validateString(currentData.getValue())));
				
				Type curType = findTypeForOption(poName);
				
				// Only POs whose name was also registered by loadSOData as an SO are processed in
				// this pass. All other POs are skipped.
				if (curType != null) {
					//next element is OG
					currentData = currentFileReader.readNextLine();
					// If the line after PO is not OG, that line is consumed and optionGroup keeps
					// the value from the previous PO, which is null for the first one.
					if (currentData.getKey().equalsIgnoreCase("OG")) {
						optionGroup = currentData.getValue().intern();
					}
					
					// The placeholder is replaced under the same key, so the real type is what the
					// reconciliation at the end of this method resolves to.
					if (curType.getId().equalsIgnoreCase("NULL")) {
						curType = new Type (poName, null, 1, "PO".intern());
						addTypeForOption(poName, curType);
					}
					
					curType.setOptionGroup(optionGroup);
					curType.setDescription(optionGroup);
					
					boolean typeHasOptions = false;
					boolean usingNumberedData = false;
					boolean isFinish = false;
					
					// Each ON starts one option. Its OD, numbered O data and SO line are consumed
					// here, so the next preview is either another ON or the next section.
					while (currentFileReader.getPreviewKey().equalsIgnoreCase("ON")) {
						ValuePair onData = currentFileReader.readNextLine();
						currentData = onData;
						
						String optionValue = (validateString(currentData.getValue())).intern();
						String uniqueId = validateString(poName + "_" + optionValue);
						
						// Advance to the OD
						String optionDescription = currentFileReader.getNextValueForKey("OD");
						extraData = new HashMap<String, String>();
						
						Vector<String> soChain = new Vector<String>();
						
						// Collect the OW numbered data
						while (currentFileReader.getPreviewKey().startsWith("O") && currentFileReader.isNumberedKey(currentFileReader.getPreviewKey())) {
							currentData = currentFileReader.readNextLine();
							extraData.put(currentData.getKey().intern(), currentData.getValue().intern());
							usingNumberedData = true;
						}
						
						
						// Collect the SO data and move to the PO
						if (currentFileReader.getPreviewKey().equalsIgnoreCase("SO")) {
							currentData = currentFileReader.readNextLine();
							String soValue = currentData.getValue();
							
							// An empty SO value or "*" means the option has no sub-option.
							if (soValue.length() > 0 && !soValue.equalsIgnoreCase("*")) {
								soChain.addElement(soValue);
							}
							
							// If there is numbered data, we don't worry about anything other
							// than the SO and the PO key. If there are no values in our extra data
							// array list then we need to worry about the rest of the OW data.
							if (usingNumberedData == false) {
								while (currentFileReader.getPreviewKey().startsWith("O") && 
										currentFileReader.isNumberedKey(currentFileReader.getPreviewKey())) {
									currentData = currentFileReader.readNextLine();
									extraData.put(currentData.getKey(), currentData.getValue());
								}
							}
						}
						
						//Create the new Attributes
						String operation = validateString(manufacturerCode + "_" + productLineCode + "_" + optionGroup);
						String ogAttribute = "";
						boolean cAtt = false;
						
						Option currentOption = findOption(uniqueId);
						
						if (currentOption == null) {
							// No option yet, create a new one
							currentOption = new Option(uniqueId, curType, 0, "ON".intern());
							
							String valueToAdd = onData.getValue().intern();
							currentOption.addAttribute(onData.getKey().intern(), validateString(valueToAdd).intern());
							currentOption.addAttribute(onData.getKey().intern(), validateString(valueToAdd).intern());
							
							
							
							// Add the children
							for (int i=0; i<soChain.size(); i++) {
								currentOption.addChildName(soChain.elementAt(i));
							}

							//Add extra data
							for (Iterator<String> itr = extraData.keySet().iterator(); itr.hasNext();) {
								String temp = itr.next();
								currentOption.addAttribute(temp, extraData.get(temp));
							}

							//Clear the extra data
							extraData = new HashMap<String, String>();
							
							//Put this option on the container
							addOption(currentOption);
						}	
						
						currentOption.addAttribute("OG".intern(), poValue);
						currentOption.addAttribute(operation, optionDescription.intern());
						// proxies records every attribute name whose proxy SQL has already been
						// logged, so the full INSERT is logged at most once per name.
						if ( (proxies.indexOf(operation) == -1) && isEnableProxieQueries()) {
							QueryLogger curLog = QueryLogger.getInstance();
							
							curLog.log("--PROXIE--");
							curLog.log("INSERT INTO attribute_proxies VALUES ('" + operation + "', '"
									+ String.valueOf(optionGroup).replace("'", "''") + "', 'net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy', " +
										"'false', '-1', '-1', '-1.0', '-1.0', 'null', '0'," +
										" '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '10', '0', '0', '0', '0', '0', '0');");						
							curLog.log("update attribute_proxies set is_visible = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set is_editable = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set is_image_option = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set allow_inheritance = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set force_inheritance = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set is_indicator = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set is_material = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set causes_immediately_resolve = '1' where id ='" + operation + "';");
							curLog.log("--PROXIE--END--");
							if (finishType(optionGroup) && isEnableProxieQueries()) {
								curLog.log("--FINISH--PROXIE--");
								curLog.log("update attribute_proxies set is_material = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set c_id = '9' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set heading = '5.0' where id ='" + operation + "';");
								curLog.log("--FINISH--PROXIE--END--");
								isFinish = true;
							}
							
							proxies.add(operation);
						}
						else if (finishType(optionGroup) && isEnableProxieQueries()){
							QueryLogger curLog = QueryLogger.getInstance();
							
							// The leading "--" makes this INSERT an SQL comment. For a finish
							// group seen again, only the update statements that follow take
							// effect.
							curLog.log("--INSERT INTO attribute_proxies VALUES ('" + operation + "', '"
									+ optionGroup + "', 'net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy', " +
									"'false', '-1', '-1', '-1.0', '-1.0', 'null', '0'," +
									" '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '10', '0', '0', '0', '0', '0', '0');");						
							curLog.log("update attribute_proxies set is_visible = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set is_editable = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set is_image_option = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set allow_inheritance = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set force_inheritance = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set is_indicator = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set is_material = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set causes_immediately_resolve = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set is_material = '1' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set c_id = '9' where id ='" + operation + "';");
							curLog.log("update attribute_proxies set heading = '5.0' where id ='" + operation + "';");
						}
		
						
						
						
						currentOption.setDescription(validateString(optionDescription).intern());
						currentOption.addAttribute("OD".intern(), optionDescription.intern());
						
						// Shove the option into the type
						curType.addChild(currentOption);

						if (typeHasOptions == false) {
							typeHasOptions = true;
						}
						// Add the references to the SO types and attach them to the option
						for (int i=0; i<soChain.size(); i++) {
							Type referredTo = null;
							String transId = validateString(addIdPrefix(soChain.elementAt(i)));

							referredTo = findType(transId);

							if (referredTo == null) {
								referredTo = new Type(transId, currentOption, 1, "SO".intern());
								addType(referredTo);
							}

							currentOption.addChild(referredTo);
						}

						// Finish file names come from the option value plus the extension.
						// Example: "Red_Oak" with textExt "jpg" gives "Red_Oak.jpg", and with the
						// default empty extension it gives "Red_Oak.".
						if (finishType(optionGroup)) {
							String textName = (optionValue + "." + textExt).intern();
							currentOption.addAttribute("Finish_Texture_File".intern(), textName);
							String iconName = (optionValue + "." + imgExt).intern();
							currentOption.addAttribute("Option_Large_Icon_File".intern(), iconName);	
							currentOption.addAttribute("Option_Small_Icon_File".intern(), iconName);
							isFinish = true;
							addToFinishBuckets(currentOption);
						}
	
						if (isFinish) {
							curType.setClname(finishClassName);
						}
						else {
							if (editTypeClassName) {
					        	curType.setClname(null);
					        }
						}
					}
					
				}
				
			}
		}
		
		// Every entry is copied, including SO keys that never matched a PO and still hold the
		// "NULL" placeholder, so findType can resolve them from here on.
		for (Iterator<Map.Entry<String, Type>> itr = typesForOptions.entrySet().iterator(); itr.hasNext();) {
			Map.Entry<String, Type> temp = itr.next();
			typesContainer.put(temp.getKey(), temp.getValue());
		}
		
		// Replace references to placeholder types with the resolved types
		for (Iterator<Map.Entry<String, Option>> itr = optionsContainer.entrySet().iterator(); itr.hasNext(); ) {
			Map.Entry<String, Option> current = itr.next();
			if (current != null) {
				if (current.getValue() != null) {
					Option test = current.getValue();
					Enumeration t = test.children();
					while (t.hasMoreElements()) {
						Type tmpType = (Type) t.nextElement();
						if (typesForOptions.containsKey(tmpType.getId())) {
							test.children.remove(tmpType);
							test.children.add(typesForOptions.get(tmpType.getId()));
						}
					}
				}
			}
				
		}
		
		success = true;
		
		return success;
	}


	
	private void addToFinishBuckets (Option op) {
		String itemKey = op.getId();
		bucketsFinishOptions.add(itemKey);
	}
	
	/**
	 * This logs nothing unless proxy queries are enabled. It uses imgPath, textPath and
	 * finishMappingList as they stand when loadTOData starts, so those setters must be called
	 * first. Example template id: "UN_KNOWN_Template_Finish".
	 */
	private void CreateFinishTemplate() {
		if (isEnableProxieQueries()) {
			QueryLogger log = QueryLogger.getInstance();
			log.log("--FinishTemplate--");
			log.log("insert into options values ('" + manufacturerCode + "_" + productLineCode + "_Template_Finish', " +
					"'Template for " + manufacturerCode + "_" + productLineCode + "_Template_Finish');");
			log.log("insert into attributes values('Transparency','" + manufacturerCode + "_" + productLineCode + "_Template_Finish', 'null_option', '0.0');");
			log.log("insert into attributes values('UV_Rotation','" + manufacturerCode + "_" + productLineCode + "_Template_Finish', 'null_option', '0.0');");
			log.log("insert into attributes values('Tint_Color_R','" + manufacturerCode + "_" + productLineCode + "_Template_Finish', 'null_option', '1.0');");
			log.log("insert into attributes values('Tint_Color_B','" + manufacturerCode + "_" + productLineCode + "_Template_Finish', 'null_option', '1.0');");
			log.log("insert into attributes values('U_Scale','" + manufacturerCode + "_" + productLineCode + "_Template_Finish', 'null_option', '1.0');");
			log.log("insert into attributes values('Option_Icon_Path','" + manufacturerCode + "_" + productLineCode + "_Template_Finish', 'null_option', '" + imgPath + "');");
			log.log("insert into attributes values('Finish_Texture_Path','" + manufacturerCode + "_" + productLineCode + "_Template_Finish', 'null_option', '" + textPath + "');");
			log.log("insert into attributes values('Tint_Color_G','" + manufacturerCode + "_" + productLineCode + "_Template_Finish', 'null_option', '1.0');");
			log.log("insert into attributes values('V_Scale','" + manufacturerCode + "_" + productLineCode + "_Template_Finish', 'null_option', '1.0');");
		
			log.log("insert into options values ('" + manufacturerCode + "_" + productLineCode + "_Template_Finish_Type', " +
					"'Template for " + manufacturerCode + "_" + productLineCode + "_Template_Finish_Type');");
			log.log("insert into attributes values('Option_Icon_Path','" + manufacturerCode + "_" + productLineCode + "_Template_Finish_Type', 'null_option', '" + imgPath + "');");
			
			log.log("--FinishTemplateEnd--FinishMapping--");
			for (Iterator<FinishMapping> itr = finishMappingList.iterator(); itr.hasNext();) {
				FinishMapping temp = itr.next();
				log.log("insert into finish_mapping values('" + manufacturerCode + "_" + productLineCode + "_Template_Finish','" + 
						temp.getAse() + "','" + temp.getFinish() + "');");
			}
		}
		
	}

	/**
	 * This is a substring test against every finishList entry, so an empty list always gives
	 * false. Example: with "Fabric" in the list, "Seat Fabric Grade" matches.
	 */
	public boolean finishType (String optionType) {
		for (Iterator<String> itr = finishList.iterator(); itr.hasNext(); ) {
			if (optionType.contains(itr.next())) {
				return true;
			}
		}
		return false;
	}
	
	private String promptUserForFileExtension(String query){
		return imgExt;

	}
	
	/**
	 * This method reads in all of the data from the file.
	 * @param progressBar The progress bar to update as we go
	 * @return Returns true if the operation completed successfully, false otherwise.
	 * @throws IOException
	 */
	public boolean readOptionData(JProgressBar progressBar) throws IOException {
		boolean success = false;
		FileReaderSIF currentFileReader = readerOpt;
		ValuePair currentData = null;


		currentData = new ValuePair("@@=@@");
		String poName = "";
		String poValue = null;
		String optionGroup = null;
		
		String keyword = null;
		String typeValue = null;
		
		HashMap<String, String> extraData = new HashMap<String, String>();
		
		// read data from the Product/Option file
		while (currentData != null) {
			currentData = currentFileReader.readNextLine();
			// A PO value of "*" is skipped, and its following lines are read as ordinary lines of
			// the outer loop.
			if(currentData != null && currentData.keyMatches("PO") && !currentData.getValue().equalsIgnoreCase("*")) {
				
				// poValue is validated here, whereas loadTOData stores the raw PO value as the OG
				// attribute.
				poValue = validateString(currentData.getValue()).intern();

				poName = (addIdPrefix(validateString(currentData.getValue())));

				
				// This must match the gid form built in readProductDescriptiveInformation so the G
				// types created there are found by findType below.
				poName = poName + "_PO";
				if (currentFileReader.progressChanged()) {
					// Progress is reported only on PO lines and only when the reader reports a
					// change. This parameter shadows the progressBar field.
					if (progressBar == null) {
						System.out.println(" --- " + currentFileReader.getProgressPercentage() + "% done ---");
					}
					else {
						progressBar.setValue(currentFileReader.getProgressPercentage());
					}
				}
				
				//next element is OG
				currentData = currentFileReader.readNextLine();
				if (currentData.getKey().equalsIgnoreCase("OG")) {
					// replaceDescription runs before the PO names are stripped, so a group ending
					// in the color or fabric selection text is replaced as a whole.
					optionGroup = replaceDescription(currentData.getValue().intern()).intern();
					
					// Strip the PO names out of the option group
					for (Iterator<String> itr = poNames.iterator(); itr.hasNext(); ){
						String compare = itr.next();
						
						if (optionGroup.contains(compare)) {
							String newString = optionGroup.replace(compare, "");
							// replace has already removed every occurrence, so this only fires
							// when the removal joins pieces into a new match. Example: "SeSeatat"
							// minus "Seat" leaves "Seat", which replaceAll then removes.
							// replaceAll treats compare as a regular expression.
							if (newString.contains(compare)) {
								newString = newString.replaceAll(compare, "");
							}
							// Example: with "Seat" in poNames, "Seat Fabric Grade" becomes "
							// Fabric Grade" and then "_Fabric_Grade".
							optionGroup = validateString(newString);
						}
						
					}
				}
				
				// A type with this id may already exist as a G type from the product pass. In that
				// case it is reused and gets this option group.
				Type curType = findType(poName);
				
				if (curType == null) {
					curType = new Type (poName, null, 1, "PO");
					addType(curType);
				}
				curType.setOptionGroup(optionGroup);
				curType.setDescription(optionGroup);
				curType.setKeyword(keyword);
				curType.setType(typeValue);
				
				boolean typeHasOptions = false;
				boolean usingNumberedData = false;
				boolean isFinish = false;
				
				while (!currentFileReader.getPreviewKey().equalsIgnoreCase("PO") && 
								!currentFileReader.getPreviewKey().equalsIgnoreCase("") && 
								currentFileReader.getPreviewKey().equalsIgnoreCase("ON")) {
					ValuePair onData = currentFileReader.readNextLine();
					currentData = onData;
					
					String optionValue = (validateString(currentData.getValue()));
					String uniqueId = validateString(poName + "_" + optionValue);
					
					// Advance to the OD
					String od = currentFileReader.getNextValueForKey("OD");
					extraData = new HashMap<String, String>();
					
					Vector<String> soChain = new Vector<String>();
					
					// Collect the OW numbered data
					while (currentFileReader.getPreviewKey().startsWith("O") && currentFileReader.isNumberedKey(currentFileReader.getPreviewKey())) {
						currentData = currentFileReader.readNextLine();
						extraData.put(currentData.getKey().intern(), currentData.getValue().intern());
						usingNumberedData = true;
					}
					
					
					// Collect the SO data and move to the PO
					if (currentFileReader.getPreviewKey().equalsIgnoreCase("SO")) {
						currentData = currentFileReader.readNextLine();
						String soValue = (currentData.getValue());
						
						if (soValue.length() > 0 && !soValue.equalsIgnoreCase("*")) {
							soChain.addElement(soValue);
						}
						
						// If there is numbered data, we don't worry about anything other
						// than the SO and the PO key. If there are no values in our extra data
						// array list then we need to worry about the rest of the OW data.
						if (usingNumberedData == false) {
							while (currentFileReader.getPreviewKey().startsWith("O") && 
									currentFileReader.isNumberedKey(currentFileReader.getPreviewKey())) {
								currentData = currentFileReader.readNextLine();
								extraData.put(currentData.getKey().intern(), currentData.getValue().intern());
							}
						}
					}
					
					boolean ogOrOnSuppression = false;
					Option currentOption = null;
					
					currentOption = findOption(uniqueId);
					
					// A non-empty ON_INCLUSION wins, and ON_SUPPRESSION is then ignored. With
					// inclusion, an id must contain at least one listed substring. With
					// suppression, containing any listed substring drops it.
					if (ON_INCLUSION != null && ON_INCLUSION.size() > 0) {
						ogOrOnSuppression = true;
						
						for (Iterator<String> itr = ON_INCLUSION.iterator(); itr.hasNext(); ) {
							if (uniqueId.contains(itr.next())) {
								ogOrOnSuppression = false;
							}
						}
					}
					else if (ON_SUPPRESSION != null && ON_SUPPRESSION.size() > 0) {
						for (Iterator<String> itr = ON_SUPPRESSION.iterator(); itr.hasNext(); ) {
							if (uniqueId.contains(itr.next())) {
								ogOrOnSuppression = true;
							}
						}
						
					}
					
					// A suppressed ON has already been fully read, so the reader stays aligned on
					// the next ON or PO.
					if (!ogOrOnSuppression) {
						
						if (currentOption == null) {
							// No option yet, create a new one
							
							currentOption = new Option(uniqueId, curType, 0, "ON");
							
							String valueToAdd = onData.getValue();
							currentOption.addAttribute(onData.getKey().intern(), validateString(valueToAdd).intern());
													
							// Add the children
							for (int i=0; i<soChain.size(); i++) {
								currentOption.addChildName(soChain.elementAt(i));
							}
															
							// Only spaces and single quotes are replaced here, while loadTOData runs
							// validateString on the same concatenation.
							String operation = (manufacturerCode + "_" + productLineCode + "_" + optionGroup).replace(' ', '_').replace('\'', '`');
							currentOption.addAttribute("OG".intern(), poValue);
							currentOption.addAttribute(operation, od);
							if ( (proxies.indexOf(operation) == -1) && enableProxieQueries) {
								QueryLogger curLog = QueryLogger.getInstance();
								
								curLog.log("--PROXIE--");
								curLog.log("INSERT INTO attribute_proxies VALUES ('" + operation + "', '"
										+ String.valueOf(optionGroup).replace("'", "''") + "', 'net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy', " +
											"'false', '-1', '-1', '-1.0', '-1.0', 'null', '0'," +
											" '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '10', '0', '0', '0', '0', '0', '0');");						
								curLog.log("update attribute_proxies set is_visible = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set is_editable = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set is_image_option = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set allow_inheritance = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set force_inheritance = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set is_indicator = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set causes_immediately_resolve = '1' where id ='" + operation + "';");
								curLog.log("--PROXIE--END--");
								if (finishType(optionGroup) )
								{
									curLog.log("--FINISH--PROXIE--");
									curLog.log("update attribute_proxies set is_material = '1' where id ='" + operation + "';");
									curLog.log("update attribute_proxies set c_id = '9' where id ='" + operation + "';");
									curLog.log("update attribute_proxies set heading = '5.0' where id ='" + operation + "';");
									curLog.log("--FINISH--PROXIE--END--");
									isFinish = true;
								}
								
								proxies.add(operation);
							}
							else if (finishType(optionGroup) && isEnableProxieQueries()) {
								QueryLogger curLog = QueryLogger.getInstance();
								
								curLog.log("--INSERT INTO attribute_proxies VALUES ('" + operation + "', '"
										+ optionGroup + "', 'net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy', " +
										"'false', '-1', '-1', '-1.0', '-1.0', 'null', '0'," +
										" '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '10', '0', '0', '0', '0', '0', '0');");						
								curLog.log("update attribute_proxies set is_visible = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set is_editable = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set is_image_option = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set allow_inheritance = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set force_inheritance = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set is_indicator = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set is_material = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set causes_immediately_resolve = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set is_material = '1' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set c_id = '9' where id ='" + operation + "';");
								curLog.log("update attribute_proxies set heading = '5.0' where id ='" + operation + "';");
								

							}
							
							//Add extra data
							for (Iterator<String> itr = extraData.keySet().iterator(); itr.hasNext();) {
								String temp = itr.next();
								currentOption.addAttribute(temp.intern(), extraData.get(temp).intern());
							}
							
							//Clear the extra data
							extraData = new HashMap<String, String>();
							
							//Put this option on the container
							addOption(currentOption);
						}		
						
						currentOption.setDescription((validateString(od)).intern());
						currentOption.addAttribute("OD".intern(), od);
						
						// Shove the option into the type
						curType.addChild(currentOption);

						if (typeHasOptions == false) {
							typeHasOptions = true;
						}
						// Add the references to the SO types and attach them to the option
						for (int i=0; i<soChain.size(); i++) {
							Type referredTo = null;
							String transId = validateString(addIdPrefix(soChain.elementAt(i)));
							// Unlike loadTOData, SO references are only looked up in
							// typesForOptions and never created. An unmatched SO is reported and
							// the option gets no child for it.
							referredTo = findTypeForOption(transId);

							if (referredTo == null) {
								System.err.println("Error SO::" + transId + " not found");
							}
							else {
								currentOption.addChild(referredTo);
							}
						}

						if (finishType(optionGroup)) {
							String textName = (optionValue + "." + textExt).intern();
							currentOption.addAttribute("Finish_Texture_File".intern(), textName);
							String iconName = (optionValue + "." + imgExt).intern();
							currentOption.addAttribute("Option_Large_Icon_File".intern(), iconName);	
							currentOption.addAttribute("Option_Small_Icon_File".intern(), iconName);
							isFinish = true;
							addToFinishBuckets(currentOption);
						}
					}				
					
					
					// isFinish stays true for the rest of the PO, so once one finish option is
					// seen, the type's class name is set on every later ON, including suppressed
					// ones.
					if (isFinish) {
						curType.setClname(finishClassName);
					}
					else {
						if (editTypeClassName) {
				        	curType.setClname(null);
				        }
					}
					
				}
			}
			
		}

		success = true;
		
		if (progressBar != null) {
			progressBar.setValue(100);
		}
		return success;
	}


	private String replaceDescription(String toTest) {
		String retVal = toTest;
		
		// The color text is checked first. Example: with the defaults, "Panel Color Selection"
		// becomes "KNL_Fabric_Grade_Color".
		if (retVal.endsWith(colorSelection)) {
			retVal = colorAttribute;
		}
		else if (retVal.endsWith(fabricSelection)) {
			retVal = fabricAttribute;
		}
		
		return retVal;
	}
	/**
	 * Runs the import. Calls up the parser.
	 * @param files An array of the input files.
	 * @return Returns true if the import succeeded.
	 */
	public boolean runImport(File[] files) {
		return runImport(files, null);
	}
	
	
    @Override
    public void run() {
    	// Nothing runs unless setFiles accepted three files. setParent must be called before
    	// start, because doneImport is called whatever runImport returns.
    	if (files != null) {
    		runImport(files, progressBar);
    		
    		// Inform Parent that we're finished
    		callingWindow.doneImport(this);
        }
    }
    
	/**
	 * Runs the import. Calls up the parser.
	 * @param files An array of the input files.
	 * @param statusBar A status bar to update as we read in data.
	 * @return Returns true if the import succeeded.
	 */
	public boolean runImport(File[] files, JProgressBar statusBar) {
		// Init the readers
		if (!initReaders(files)) {
			// Catch this condition
			return false;
		}

		try {
			// Read all of the data from the three files
			imgExt = promptUserForFileExtension("Select the extension for the Finish_Texture_Path");
			
			// reset replaces optionsContainer, typesContainer and the TOC structure before any
			// file is read.
			reset();
	
			long startTime = System.currentTimeMillis();
			String message = "Reading Table Of Contents (File 1)";
			if (statusBar != null) {
				statusBar.setString(message);
			}
			else {
				System.out.println(message);
			}
	
			// Read from the TOC file
			readTOCStructure(getTableOfContents());
	
			// Read from the Product file
			message = "Reading Product Information (File 2)";
			if (statusBar != null) {
				statusBar.setString(message);
			}
			else {
				System.out.println(message);
			}
	
			readProductDescriptiveInformation(getTableOfContents());

			// The order matters. loadSOData registers SO placeholders and PO names, loadTOData
			// resolves those placeholders, readOptionData then uses both, and linkTOCToOptions
			// needs every option to already exist.
			loadSOData();
			// closeReaders only closes the TOC, product and option readers, so the SO and TO
			// readers are closed here as soon as each pass ends.
			readerSO.closeFile();
			
			loadTOData();
			readerTO.closeFile();
			// Read from the Option file
			message = "Reading Option Data (File 3)";
			if (statusBar != null) {
				statusBar.setString(message);
			}
			else {
				System.out.println(message);
			}
	
			readOptionData(statusBar);
			closeReaders();
	
			// TOC leaves are matched by their exact id in optionsContainer. A missing option is
			// only reported.
			linkTOCToOptions();

			message = "Done processing in " + ((double)(System.currentTimeMillis() - startTime) / 1000.0) + " seconds.";
			if (statusBar != null) {
				statusBar.setString(message);
			}
			else {
				System.out.println(message);
			}
			
			
		} catch (IOException e) {
			// Any IOException ends the import with false, and closeReaders is skipped.
			return false;
		}
	
		return true;
	}

	/**
	 * This function resets the container.
	 */
	public void reset() {
		optionsContainer = new HashMap<String, Option>();
		typesContainer = new HashMap<String, Type>();

		toc = new TOCStructure(this);
	}

	/**
	 * This is a convenience method for getting the option container.
	 * @return The option container
	 */
	public HashMap<String, Option> getOptions() {
		return optionsContainer;
	}

	/**
	 * Method to get currently selected files
	 * 
	 * @return Returns an array of most recently selected files 
	 */
	public File[] getFiles() {
		return files;
	}

	/**
	 * Method to allow you to set which files to import
	 * 
	 * @param newFiles The new files to import
	 */
	public void setFiles(File[] newFiles) {
		// Any other length is rejected with a message, and the previous files are kept.
		if (newFiles.length == 3) {
			files = newFiles;
		}
		else {
			System.err.println("[SIFWorker.setFiles()] ERROR: There must be three SIF Files");
		}
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}
	public void setProgressBar(JProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setParent(MainWindow callingWindow) {
		this.callingWindow = callingWindow;
	}


	public String getColorAttribute() {
		return colorAttribute;
	}
	public void setColorAttribute(String colorAttribute) {
		this.colorAttribute = colorAttribute;
	}
	public String getColorSelection() {
		return colorSelection;
	}
	public void setColorSelection(String colorSelection) {
		this.colorSelection = colorSelection;
	}
	public String getFabricAttribute() {
		return fabricAttribute;
	}
	public void setFabricAttribute(String fabricAttribute) {
		this.fabricAttribute = fabricAttribute;
	}
	public String getFabricSelection() {
		return fabricSelection;
	}
	public void setFabricSelection(String fabricSelection) {
		this.fabricSelection = fabricSelection;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getManufacturerCode() {
		return manufacturerCode;
	}
	public void setManufacturerCode(String manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}
	public String getProductLine() {
		return productLine;
	}
	public void setProductLine(String productLine) {
		this.productLine = productLine;
	}
	public String getProductLineCode() {
		return productLineCode;
	}
	public void setProductLineCode(String productLineCode) {
		this.productLineCode = productLineCode;
	}
	public String getSeparatorChar() {
		return separatorChar;
	}
	public void setSeparatorChar(String separatorChar) {
		this.separatorChar = separatorChar;
	}
	public Vector<String> getFinishList() {
		return finishList;
	}
	public void setFinishList(Vector<String> finishList) {
		this.finishList = finishList;
	}
	public Vector<String> getBucketsFinishOptions() {
		return bucketsFinishOptions;
	}
	public void setBucketsFinishOptions(Vector<String> bucketsFinishOptions) {
		this.bucketsFinishOptions = bucketsFinishOptions;
	}
	public String getImgExt() {
		return imgExt;
	}
	public void setImgExt(String imgExt) {
		this.imgExt = imgExt;
	}
	public String getTextExt() {
		return textExt;
	}
	public void setTextExt(String textExt) {
		this.textExt = textExt;
	}
	public String getFinishClassName() {
		return finishClassName;
	}
	public void setFinishClassName(String finishClassName) {
		this.finishClassName = finishClassName;
	}
	public Vector<FinishMapping> getFinishMappingList() {
		return finishMappingList;
	}
	public void setFinishMappingList(Vector<FinishMapping> finishMappingList) {
		this.finishMappingList = finishMappingList;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getTextPath() {
		return textPath;
	}
	public void setTextPath(String textPath) {
		this.textPath = textPath;
	}
	public Vector<String> getOG_SUPPRESSION() {
		return OG_SUPPRESSION;
	}
	public void setOG_SUPPRESSION(Vector<String> og_suppression) {
		OG_SUPPRESSION = og_suppression;
	}
	public Vector<String> getON_SUPPRESSION() {
		return ON_SUPPRESSION;
	}
	public void setON_SUPPRESSION(Vector<String> on_suppression) {
		ON_SUPPRESSION = on_suppression;
	}
	public boolean isEditTypeClassName() {
		return editTypeClassName;
	}
	public void setEditTypeClassName(boolean editTypeClassName) {
		this.editTypeClassName = editTypeClassName;
	}
	public Vector<String> getON_INCLUSION() {
		return ON_INCLUSION;
	}
	public void setON_INCLUSION(Vector<String> on_inclusion) {
		ON_INCLUSION = on_inclusion;
	}
	public boolean isEnableProxieQueries() {
		return enableProxieQueries;
	}
	public void setEnableProxieQueries(boolean enableProxieQueries) {
		this.enableProxieQueries = enableProxieQueries;
	}
	public Vector<String> getG_INCLUSION() {
		return G_INCLUSION;
	}
	public void setG_INCLUSION(Vector<String> g_inclusion) {
		G_INCLUSION = g_inclusion;
	}
	
}
