package net.lanmerex.icebox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import net.lanmerex.IceApp;
import net.lanmerex.utilities.IceFileUtilities;

/**
 * Merges a catalog's XML property file into the mainState properties file line by line. Existing
 * lines keep their order and text unless a rule below rewrites them.
 */
public class PropertyFileConfigurer
{
	/**
	 * Adds or removes catalog properties from the mainState.properties file.
	 * <p>
	 * @param enableCatalog <code>true</code> to enable the given catalog, <code>false</code> to disable it.
	 * @return boolean as to whether or not the operation was successful.
	 */
	public static boolean configurePropertyFileForCatalogProperties(String catalogPropertyFileName, boolean enableCatalog, String newCatalogPath)
	{
		// test and open catalogPropertyFileName
		
		if (!new File(catalogPropertyFileName).exists())
		{
			// A missing catalog file returns false without touching mainState.
			return false;
		}
		
		// A load failure yields empty Properties, so the merge continues with empty lists instead
		// of returning false.
		Properties catalogProperties = loadXMLPropertyFile(catalogPropertyFileName);
		
		// used to check for key
		String catalogKey = "catalog.";
		String displayKey = "display.";
		String dataKey = "data."; 
		
		// open the mainState properties file, write to it
		
		String propertyFileName = IceApp.LOAD_RESOURCE_BUNDLE.getString("Load.mainState").replace(".", "/") + ".properties";
		File propertyFile = new File(propertyFileName);
		File tmpFile = new File(propertyFileName + ".tmp");
		File bakFile = new File(propertyFileName + ".bak");
		
		// retrieve catalog properties
		
		List<String> requiredDatabases  = parseCSV(catalogProperties.getProperty("requiredDatabases"));
        List<String> requiredCatalogs   = parseCSV(catalogProperties.getProperty("requiredCatalogs"));
        List<String> expiredCatalogs    = parseCSV(catalogProperties.getProperty("expiredCatalogs"));
        List<String> productPalettePaths = parseList(catalogProperties.getProperty("productPalettePaths"), ";");
        List<String> productPaletteSkeletons = parseCSV(catalogProperties.getProperty("productPaletteSkeletons"));
        // A catalog listed as both required and expired is never added.
        requiredCatalogs.removeAll(expiredCatalogs);		
		
		HashMap<String, String> propertiesToAdd = new HashMap<String, String>();
		
		// If mainState does not exist, nothing is created and false is returned.
		if (propertyFile.exists())
		{
			populatePropertiesToAdd(catalogProperties, propertiesToAdd);
				
			// put in the catalogName as display
			if (propertiesToAdd.get(displayKey + newCatalogPath) != null)
			{
				// The display flag is only rewritten when the catalog's requiredProperty entries
				// already name that key; no new display line is added otherwise.
				propertiesToAdd.put(displayKey + newCatalogPath, Boolean.toString(enableCatalog));
			}
            
			boolean success = true;
			
			// set up properties file copies, backup, write-to and write-from
			
			try
			{
				// clear old tmp file if exists, copy the original to .bak if .bak does not exist, set the new tmp file,
				// set up reader and writer
				
				if (tmpFile.exists()) tmpFile.delete();
				// The backup is made only once, so .bak keeps the oldest copy. The original is
				// then moved to .tmp and recreated empty by the writer, so after an IOException
				// mid-loop the pre-edit content is in .tmp.
				if (!bakFile.exists()) IceFileUtilities.copyFile(propertyFile, bakFile);
				propertyFile.renameTo(tmpFile);
				BufferedReader readFromTMP = new BufferedReader(new FileReader(tmpFile));
				BufferedWriter writeToOriginal = new BufferedWriter(new FileWriter(propertyFile));
				
				// loop through the tmp file
				
				String line = readFromTMP.readLine();
				boolean catalogWritten = false;
				boolean productPaletteVectorWritten = false;
				boolean productPaletteSkeletonWritten = false;
				while (line != null)
				{
					// check if line is key-value pair, put in writer if not
					
					int index = line.indexOf('=');
					// Lines without '=' (comments, blank lines) are copied unchanged.
					if (index != -1)
					{
						// line is a key-value pair
						
						String property = line.substring(0, index);
						// pm drops '#' so a commented-out key such as "#data.embDatabaseName"
						// still matches. The line is written back under the original key, so it
						// stays commented.
						String pm = property.replace("#", "");
						String value = line.substring(index + 1, line.length());
						
						// check to see if property is in the properties to add
						
						String propertyToAdd = propertiesToAdd.remove(property.trim());
                        List<String> databasesToAdd = getCatalogDatabasesToAdd(requiredDatabases);
						if (propertyToAdd != null) value = propertyToAdd;
						else if ((requiredCatalogs.isEmpty() && expiredCatalogs.isEmpty()) || !property.equals(catalogKey + "DatabaseName"))
						{
	                        // Databases are added with a "catalogs/" prefix. Disabling leaves this
	                        // value unchanged.
	                        if(!requiredDatabases.isEmpty() && pm.equals(dataKey+"embDatabaseName")) // check to see if property is a catalog embDatabaseName property
	                        {
	                            if (enableCatalog == true)
	                            {
	                                List<String> currentDatabases = parseCSV(value);

	                                value = appendValues(currentDatabases, databasesToAdd);
	                            }
	                        }
							else if ((requiredCatalogs.isEmpty() && expiredCatalogs.isEmpty()) || !pm.equals(catalogKey + "DatabaseName"))
							{
		                        // Palette paths are ';'-separated, while skeleton files are
		                        // ','-separated.
		                        if(!productPalettePaths.isEmpty() && property.equals("productPalette.itePaths"))
		                        {
			                       	List<String> currentProductPalettePaths = parseList(value, ";");
									value = appendValues(currentProductPalettePaths, productPalettePaths, ";");
									productPaletteVectorWritten = true;
		                       	}
		                        else if(!productPaletteSkeletons.isEmpty() && property.equals("productPalette.skeletonFiles"))
		                        {
			                       	List<String> currentProductPaletteSkeletons = parseCSV(value);
									value = appendValues(currentProductPaletteSkeletons, productPaletteSkeletons);
									productPaletteSkeletonWritten = true;
		                       	}
							}
							// set the catalogName to the value
							else if (enableCatalog == true)
							{
								List<String> currentCatalogs = parseCSV(value);
								value = appendValues(currentCatalogs, requiredCatalogs);
								currentCatalogs.removeAll(expiredCatalogs);
								catalogWritten = true;
								//Base case is that the key is #catalog.DatabaseName.  We want the result to be just
								//catalog.DatabaseName
								property = pm;
							}
							else
							{
								List<String> oldCatalogs = parseCSV(value);
								value = removeValues(oldCatalogs, requiredCatalogs);
							}
						}
						else
						{
							// catalog database property while catalogs are given
							List<String> currentCatalogs = parseCSV(value);
							value = enableCatalog ? appendValues(currentCatalogs, requiredCatalogs) : removeValues(currentCatalogs, requiredCatalogs);
							catalogWritten = true;
						}
						
						// set line to key-value pair
						
						line = property + "=" + value;
					}
					
					writeToOriginal.write(line);
					writeToOriginal.newLine();
					line = readFromTMP.readLine();
				}
				// Missing keys are appended only when enabling; disabling never adds lines.
				if (enableCatalog)
				{
					//If we didn't write the catalog key, add it. 
					addCatalogsNewLine(requiredCatalogs, writeToOriginal, catalogWritten);
					if(!productPalettePaths.isEmpty() && productPaletteVectorWritten == false) 
					{
						String productPaletteString = appendValues(new LinkedList<String>(), productPalettePaths, ";");
						String newProductPaletteLine = "productPalette.itePaths=" + productPaletteString;
						writeToOriginal.write(newProductPaletteLine);
						writeToOriginal.newLine();
					}
					if(!productPaletteSkeletons.isEmpty() && productPaletteSkeletonWritten == false) 
					{
						String productPaletteString = appendValues(new LinkedList<String>(), productPaletteSkeletons);
						String newProductPaletteLine = "productPalette.skeletonFiles=" + productPaletteString;
						writeToOriginal.write(newProductPaletteLine);
						writeToOriginal.newLine();
					}
					// Leftover requiredProperty entries are written in HashMap order, not file
					// order.
					addProperties(propertiesToAdd, writeToOriginal);
				}
				
				// close files and delete tmp file
				
				readFromTMP.close();
				writeToOriginal.close();
				// The tmp file is deleted only after both streams close successfully.
				tmpFile.delete();
			}
			catch (IOException e)
			{
				// error caught when trying to read from tmp or write a new file
				
				e.printStackTrace();
				success = false;
			}
			return success;
		}
		return false;
	}
	
	/**
	 * Writes the properties vector to the given buffered writer.
	 * <p>
	 * For ease of use, this does not close the buffered writer at the end.
	 * <p>
	 * @param properties - Contains the property name as the key and the property value as the value.
	 * @param writer - The writer previously initialized and ready to handle write requests.
	 * @throws IOException Thrown when there is a failure during a write.
	 */
	private static void addProperties(HashMap<String, String> properties, BufferedWriter writer) throws IOException
	{
		for(String property : properties.keySet())
        {
			String value = properties.get(property);
			writer.write(property + "=" + value);
			writer.newLine();
        }		
	}
	
	/**
	 * Sets up the catalog name parameter in the properties file.
	 * @param requiredCatalogs - Required catalogs to write.
	 * @param writeToOriginal - Writer that is ready to handle write requests.
	 * @param catalogWritten - True when the catalog key has already been written to the properties file.
	 * @throws IOException Thrown when the writer fails on an attempt to write.
	 */
	private static void addCatalogsNewLine(List<String> requiredCatalogs, BufferedWriter writeToOriginal, boolean catalogWritten) throws IOException
	{
		// needs to make a new line for the catalog key
		
		if (!requiredCatalogs.isEmpty() && !catalogWritten)
		{
			String catalogListString = appendValues(new LinkedList<String>(), requiredCatalogs);
			String newCatalogLine = "catalog.DatabaseName=" + catalogListString;
			writeToOriginal.write(newCatalogLine);
			writeToOriginal.newLine();
		}
	}
	
	/**
	 * Converts the given database names to paths that point to where the databases would be located under catalogs.
	 * @param requiredDatabases - The required databases to prepare for addition to the properties file.
	 * @return A list of fully qualified paths where the given list of databases should be found.
	 */
	private static List<String> getCatalogDatabasesToAdd(List<String> requiredDatabases)
	{
		List<String> databasesToAdd = new LinkedList<String>();
        for(String database : requiredDatabases)
        {
        	databasesToAdd.add("catalogs/" + database);
        }
		return databasesToAdd;
	}
	
	/**
	 * Loads the properties to add to the main state properties file.
	 * @param catalogProperties - Properties loaded from the catalog.properties file.
	 * @param propertiesToAdd - Output parameter which will hold all the properties parsed from the catalogProperties.
	 */
	private static void populatePropertiesToAdd(Properties catalogProperties, HashMap<String, String> propertiesToAdd)
	{
		// Numbering starts at 1 and stops at the first gap. With _1, _2 and _4, _4 is never read.
		// Entries without '=' are skipped but still counted.
		int propertyCount = 1;
		String propertyToAdd;
		do
		{
			 propertyToAdd = catalogProperties.getProperty("requiredProperty_" + propertyCount);
			 if (propertyToAdd == null) break;
			 String propVal = propertyToAdd.toString();
			 int index = propVal.indexOf('=');
			 if (index != -1)
			 {
				 // Splits at the first '=', so the value may itself contain '='.
				 propertiesToAdd.put(propVal.substring(0, index), propVal.substring(index + 1, propVal.length()));
			 }
			 propertyCount++;
			 
		}while(true);
	}
	
	/**
	 * Loads a catalog.properties file into a Properties representation.
	 * @param propertyFileString - The fully qualified path and filename for the source properties.
	 * @return The populated properties object.
	 */
	private static Properties loadXMLPropertyFile(String propertyFileString)
	{		
		Properties properties = new Properties();
		
		try
		{
			properties.loadFromXML(new FileInputStream(new File(propertyFileString)));
		}
		catch (FileNotFoundException fnfe)
		{
			System.err.println("Could not open Catalog Property File");
			fnfe.printStackTrace();
		}
		catch (IOException ioe)
		{
			System.err.println("Could not load Catalog Property File");
			ioe.printStackTrace();
		}
		return properties;
	}
	
	private static String appendValues(List<String> values, List<String> toAdd)
	{
		// The default separator is comma plus space; parseList trims tokens, so the result parses
		// back to the same list.
		return appendValues(values, toAdd, ", ");
	}
	
	/**
	 * Adds the second list into the first as a 'separator'-delimited String.
	 * @return A string with the values and toAdd together, separated by "separator".
	 */
	private static String appendValues(List<String> values, List<String> toAdd, String separator)
	{
		// Existing values keep their order and duplicates. A toAdd item is skipped only if already
		// in values, e.g. ["a","b"] plus ["b","c"] gives "a, b, c".
		StringBuffer valString = new StringBuffer();
		for (Iterator<String> iter = values.iterator(); iter.hasNext();)
		{
			String value = iter.next();
			if (valString.length() != 0)
				valString.append(separator);
			valString.append(value);
		}
		for (Iterator<String> it = toAdd.iterator(); it.hasNext();)
		{
			String value = it.next();
			if (!values.contains(value))
			{
				if (valString.length() != 0)
					valString.append(separator);
				valString.append(value);
			}
		}
		return valString.toString();
	}
	
	private static String removeValues(List<String> values, List<String> toRemove)
	{
		// Alters the given list and removes only the first occurrence of each value, e.g.
		// ["a","b","c"] minus ["b"] gives "a, c".
		for (Iterator<String> it = toRemove.iterator(); it.hasNext();)
		{
			String value = it.next();
			if (values.contains(value + ","))
				values.remove(value + ",");
			else
				values.remove(value);
		}
		
		return appendValues(new LinkedList<String>(), values) ;
	}
	
	////////////////////
	//	Static Helpers
	////////////////////
	
	private static final List<String> parseCSV(Object inputVector)
	{
		return parseList(inputVector, ",");
	}
	
	private static final List<String> parseList(Object inputVector, String delimiter)
	{
		List<String> output = new LinkedList<String>();
		if(inputVector != null){
			String inputString = inputVector.toString();
			// StringTokenizer skips empty tokens, so "a,,b" gives [a, b], but "a, ,b" gives [a,
			// "", b] after trimming. Null input gives an empty list.
			StringTokenizer st = new StringTokenizer(inputString, delimiter);
			while(st.hasMoreTokens())
	        {
				output.add(st.nextToken().trim());
	        }
		}
		return output;
	}
	
}
