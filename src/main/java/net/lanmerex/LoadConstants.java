/*
 * Holds mutable static load settings; the load bundle is read at class initialization, and the
 * other fields start as null or true.
 */
package net.lanmerex;

import java.util.Properties;
import java.util.ResourceBundle;

public class LoadConstants {
	public static final String LOAD_BUNDLE_NAME = "Property_Files.load";
	/**
	 * getBundle throws MissingResourceException if the bundle is absent, which makes
	 * initialization of this class fail.
	 */
	public static ResourceBundle LOAD_RESOURCE_BUNDLE = ResourceBundle.getBundle(LOAD_BUNDLE_NAME);
	public static Properties REGESTRATION_PROPERTIES;
	
	public static String UNIQUE_NAME;
	
	public static boolean ENABLE_POPULATE_TREE = true;
}
