package net.lanmerex.icelib.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

import org.apache.log4j.Logger;

/**
 * Load Custom Item Properties from a configuration file
 */
public class CustomItemUtilities {
	private static Logger logger = Logger
			.getLogger(CustomItemUtilities.class);
	
	public static final String CUSTOM_PRICE = "Custom_Item_Price";
	
	public static final String CUSTOM_DESCRIPTION = "customizable_description";
	
	public static final String CUSTOM_OPTION_CODE = "customizable_optioncode";
	
	public static final String CUSTOM_TAG = "TagName1";
	
	
	//basic attributes and their values
	private Map<String, String> basicAttributes = new HashMap<String, String>();
	
	//list of custom attributes
	private List<CustomAttribute> attributes = new LinkedList<CustomAttribute>();
	
	private static CustomItemUtilities instance;
	
	//file where all the properties lie
	private static String propertyFile = "Property_Files/custom_item.properties";
	
	private CustomItemUtilities(){}
	
	/**
	 * The file is read only on the first call. Later calls return the same instance and its lists,
	 * even if the file has changed since.
	 */
	public static CustomItemUtilities load() {
		if (instance == null){
			instance = new CustomItemUtilities();
			instance.loadAttributes();
		}
		return instance;
	}
	
	/**
	 * If the file cannot be read, the maps stay empty, so getIdentifier() returns null and
	 * getAttributes() returns an empty list.
	 */
	private void loadAttributes(){
		//load the file
		File file = new File(propertyFile);
		//make sure we can read file
		if(!file.canRead())
			return;
		
		try {
			//read the contents from the file
			BufferedReader in = new BufferedReader(new FileReader(file));
			
			// The next line is read before the format check, so the "continue" below still moves
			// on instead of looping on the same line.
			String line = in.readLine();
			//continue to read lines until no more
			while(line != null){
				//split at the equal sign resulting in the key and values stored in two parts of the
				//array
				String[] parts = line.split("=");
				
				//for the next loop
				line = in.readLine();
				
				//skip over lines from the file that do not fit this format
				if(parts.length != 2)
					continue;
				
				//key and values
				String ident = parts[0];
				// A line with more than one '=' splits into more than two parts and is skipped.
				// For example "value.Width=w1,java.lang.Float,true,2.5,false" gives ident [value,
				// Width] and five values.
				String values = parts[1];
				
				//split the value and identification and then actually loading it
				this.loadAttribute(ident.split("\\."), values.split(","));
			}
			
		} catch (FileNotFoundException e) {
			logger.error("File: " + file.getAbsolutePath() + " Could not be found",e);
		} catch (IOException e) {
			logger.error("File: " + file.getAbsolutePath() + " Could not be read",e);
		}
		
	}
	
	
	/**
	 * The key must be "owner.name". A "basic" entry keeps only its first value. A "value" entry
	 * needs id, class name, immutable flag, default and hidden flag, in that order.
	 */
	private void loadAttribute(String[] ident, String[] values) {
		//only two values are expected when splitting over period
		if(ident.length != 2) 
			return;
		
		//the values are expected to between zero and five in length
		if(values.length < 0 || values.length > 5)
			return;
		
		//ownership and attribute name
		String owner = ident[0];
		String name = ident[1];
		
		
		if(owner.equals("basic")){
			// A repeated basic name replaces the earlier value.
			this.basicAttributes.put(name, values[0]);
		} else if(owner.equals("value")){
			//exactly five option values are required
			if(values.length != 5)
				return;
			
			//store the values
			String id = values[0];
			String className = values[1];
			// Boolean.parseBoolean gives true only for "true" in any case; every other text gives
			// false.
			boolean immutable = Boolean.parseBoolean(values[2]);
			
			// Any class name other than these four leaves the default null. A default that does
			// not parse as the named number type throws NumberFormatException, which is not caught
			// in this method or in loadAttributes.
			Object defaulted = null;
			
			//switch based on type and parse accordingly
			if(className.equals("java.lang.Float")){
				defaulted = Float.parseFloat(values[3]);
			} 
			if(className.equals("java.lang.Double")){
				defaulted = Double.parseDouble(values[3]);
			} 
			if(className.equals("java.lang.Integer")){
				defaulted = Integer.parseInt(values[3]);
			} 
			if(className.equals("java.lang.String")){
				defaulted = values[3];      
			} 
			
			
			boolean hidden = Boolean.parseBoolean(values[4]);
			
			
			try {
				//get a class from the class name stored in the file
				Class<?> clazz = Class.forName(className);
				
				CustomAttribute attribute = new CustomAttribute(name, id,clazz, immutable, defaulted, hidden);
				this.attributes.add(attribute);
				
			} catch (ClassNotFoundException e) {
				logger.error("Problem Loading Class: " + className,e);
			}
		} 
	}



	public String getIdentifier() {
		return this.basicAttributes.get("Identifier");
	}
	
	public List<CustomAttribute> getAttributes(){
		return this.attributes;
	}
	
	public Object getDefault(String id){
		Object obj = null;
		
		// The identifier key always answers Boolean false. For other ids the last matching
		// attribute wins, and String defaults have '_' turned into ' ', so "Custom_Part" becomes
		// "Custom Part".
		if(id.equals(this.getIdentifier()))
			return false;//this is an indicator
		
		for(CustomAttribute custom: this.getAttributes()){
			if(custom.getId().equals(id))
				obj = custom.getDefaultValue();
		}
		if(obj != null && obj instanceof String)
			obj = String.valueOf(obj).replace("_", " ");
		
		return obj;
		
	}
	
	/**
	 * An empty or null value falls back to the file default, then to def. The simple class name
	 * picks the attribute class, e.g. java.lang.Float gives
	 * net.lanmerex.icelib.main.attributes.FloatAttribute. That class needs a public (String, String)
	 * constructor. A value still null is passed as "null".
	 */
	public Attribute constructAttribute(String id, Object value, Class<?> clazz, Object def) 
	throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, 
	InstantiationException, IllegalAccessException, InvocationTargetException{
		Class<?> clazzAttribute = null;
		String name = "";
		
		if(value == null || value.equals(""))
			value = this.getDefault(id);
		if(value == null)
			value = def;
		
		try{
			name = clazz.getName();
			if(name.indexOf(".") != -1)
				name = name.substring(name.lastIndexOf(".")+1);
			clazzAttribute = Class.forName("net.lanmerex.icelib.main.attributes." + name + "Attribute");
			
			Constructor<?> constructor = clazzAttribute.getConstructor(new Class[]{String.class, String.class}); 
			
			return (Attribute) constructor.newInstance(id, String.valueOf(value));
		} catch (SecurityException e){
			throw new SecurityException("Constructor (String,String) is not public for " + clazzAttribute.getName());
		} catch (ClassNotFoundException e){
			throw new ClassNotFoundException("Class " + name + " does not exist");
		} catch (NoSuchMethodException e){
			throw new NoSuchMethodException("Constructor (String,String) does not exist for " + clazzAttribute.getName());
		} catch (InstantiationException e){
			throw new InstantiationException("Constructor (String,String) does not exist for " + clazzAttribute.getName());
		} catch (IllegalAccessException e){
			throw new IllegalAccessException("Constructor (String,String) is not public for " + clazzAttribute.getName());
		} catch (InvocationTargetException e) {
			throw e;
		}
	}
	
	/**
	 * Any reflection failure prints its stack trace and returns null, so callers must check for
	 * null.
	 */
	public AttributeProxy getProxyForKey(String id, Class<?> clazz, Object defaulted){
		try {
			return constructAttribute(id,"",clazz,defaulted).getAttributeProxy();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
