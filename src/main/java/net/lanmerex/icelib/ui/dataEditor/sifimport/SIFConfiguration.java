package net.lanmerex.icelib.ui.dataEditor.sifimport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.lanmerex.icelib.ui.dataEditor.sifimport.actions.FilterIndicatorDescription;
import net.lanmerex.icelib.ui.dataEditor.sifimport.actions.ModifyAttributeValues;
import net.lanmerex.icelib.ui.dataEditor.sifimport.actions.ReplaceIndicator;

/**
 * Class that keeps track of a SIF import configuration file data 
 */
@SuppressWarnings("unchecked")
public class SIFConfiguration {
	/**
	 * Keys that build an Action instead of being stored as tokens, so getTokens never returns
	 * values for them.
	 */
	private static Map<String, Class<? extends Action>>filters;
	static{
		filters = new HashMap<String, Class<? extends Action>>();
		filters.put("Modify.Attribute.Value", ModifyAttributeValues.class);
		filters.put("Modify.Indicator.Name", ReplaceIndicator.class);
		filters.put("Filter.Indicator.Description" , FilterIndicatorDescription.class);
	}
	
	private File configurationFile;
	private Map<String, SortedSet<String>> tokens;

	/**
	 * Creates a configuration without a configuration file
	 */
	public SIFConfiguration(){
		tokens = new HashMap<String, SortedSet<String>>();
	}

	/**
	 * Create a SIF Configuration by reading the configuration file at the given path
	 * @param configurationFilePath path of the configuration file
	 */
	public SIFConfiguration(String configurationFilePath)throws FileNotFoundException,IOException{
		this(new File(configurationFilePath));
	}

	/**
	 * Create a SIFconfiguration by reading a configuration file 
	 * @param file the configuration file
	 * @throws FileNotFoundException if the file does not exist
	 */
	public SIFConfiguration(File file)throws FileNotFoundException,IOException{
		if(!file.exists()) throw new FileNotFoundException("SIF Conifuration file not found (" + file.toString() + ")");
		this.configurationFile = file;
		tokens = new HashMap<String, SortedSet<String>>();
		parseTokens();
	}

	/**
	 * Parses Token data from a configuration file into this object  
	 */
	private final void parseTokens()throws FileNotFoundException,IOException{
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader(configurationFile));
			String line = reader.readLine();
			String trimmed , key, value;
			int index;
			while(line != null){
				trimmed = line.trim();
				// Comment lines, blank lines and lines without '=' are ignored. The line is split
				// at the first '=' and the parts are not trimmed again, so "a = b=c" gives key "a
				// " and value " b=c".
				if(!trimmed.startsWith("#") && trimmed.length() != 0 && (index = trimmed.indexOf('=')) != -1){
					key = trimmed.substring(0, index);
					value = trimmed.substring(index + 1);
					if(filters.containsKey(key))populateFilter(key, value);
					else addToken(key,value);
				}
				line = reader.readLine();
			}
		}finally{if(reader != null)reader.close();}
	}

	/**
	 * Adds a token value to this configuration
	 */
	public final void addToken(String key, String value){
		SortedSet<String>data = tokens.get(key);
		if(data == null){
			data = new TreeSet<String>();
			tokens.put(key, data);
		}
		data.add(value);
	}

	/**
	 * Populates the filter class for the specified name with the given argument value  
	 */
	private final void populateFilter(String name, String value){
		Class<? extends Action>filterClass;
		try {
			filterClass = filters.get(name);
			// The new instance is not kept here; if construction fails, the stack trace is printed
			// and the line is skipped.
			filterClass.getConstructor(String.class).newInstance(value);
		} catch (IllegalAccessException  
				| IllegalArgumentException 
				| SecurityException
				| InstantiationException
				| InvocationTargetException
				| NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the number of tokens with the given key
	 * @param key the key to check the number of tokens against 
	 * @return int, the number of tokens with the given key
	 */
	public int getTokenCount(String key){
		SortedSet<String>values = tokens.get(key);
		return values == null?0:values.size();
	}

	/**
	 * Gets the first token in the set associated with the given key
	 * @param def default value to use if key is not mapped
	 */
	public String getFirstToken(String key, String def){
		SortedSet<String>data = tokens.get(key);
		// "First" means the lexically smallest value, not the first one read from the file.
		return data == null?def:data.first();
	}

	/**
	 * Gets the first token in the set associated with the given key
	 */
	public String getFirstToken(String key){
		return getFirstToken(key, null);
	}

	/**
	 * Gets a set of token with the given key
	 */
	public SortedSet<String>getTokens(String key){
		SortedSet<String>data = tokens.get(key);
		// A missing key gives a new empty set. A present key returns the stored set itself, so
		// changes made by the caller alter this configuration.
		return data == null?new TreeSet<String>():data;
	}

	/**
	 * Gets the configuration file associated with this object
	 * @return File containing the SIF Configuration data 
	 */
	public File getConfigurationFile() {
		return this.configurationFile;
	}

	@Override
	public String toString(){
		return "SIF Configuration: " + this.configurationFile.getName();
	}

}
