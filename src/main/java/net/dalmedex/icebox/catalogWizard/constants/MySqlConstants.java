/*
 * Holds host choices, the driver class name, database names and login settings for the wizard's
 * database connections. Each getter refills a shared static map or list every time it is called
 * and returns that same object. A reference kept from an earlier call therefore sees the refreshed
 * contents, and changes made through it last only until the next call. The login password and the
 * staging host are read from the application's settings bundle.
 */
package net.dalmedex.icebox.catalogWizard.constants;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanmerex.IceApp;

public class MySqlConstants {
	
	//host configurations
	public static final String LOCALHOST					= "//localhost";
	public static final String CALGARY						= "//dev-db.example";
	/**
	 * The staging server is the external database host of the settings (data.extDatabaseHost):
	 * the address is never named here.
	 */
	public static final String SLC							= IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE, "data.extDatabaseHost", LOCALHOST);
	public static String userDefinedHost					= "";
	public static final String DRIVER                   	= "com.mysql.jdbc.Driver";
	
	//keys of the login maps
	public static final String LOGIN						= "login";
	public static final String PASSWORD						= "password";

	//db login USERNAME and PASSWORD default values
	private static HashMap<String, String> icebox  			= new HashMap<String, String>();
	private static HashMap<String, HashMap<String, String>> possibleLogins = new HashMap<String, HashMap<String, String>>();
	private static HashMap<String, String> possibleHosts 	= new HashMap<String, String>();
	
	//basic databases that contain necessary tables
	public static final String DATABASE_CORE               	= "core";
	public static final String DATABASE_CATALOG_MAPPING		= "catalog_mapping";
	public static final String DATABASE_CATALOG_STAGING   	= "catalog_staging";
	public static final String DATABASE_BASE_FURNITURE		= "base_furniture";	
	public static final String DATABASE_INFORMATION_SCHEMA 	= "information_schema";
	
	public static final String STAGING_CATALOG_MAPPING		= "catalog_mapping_staging";
	public static final String STAGING_MFG 					= "";
	/**
	 * Filled only by getBasicDatabases; the static block just creates it empty.
	 */
	private static ArrayList<String> basicDatabases;
	
	static{
		basicDatabases = new ArrayList<String>();
	}
	
	public static String getUserDefinedHost() {
		return userDefinedHost;
	}

	public static void setUserDefinedHost(String userDefinedHost) {
		MySqlConstants.userDefinedHost = userDefinedHost;
	}
	
	public static HashMap<String, String> getIcebox() {
		icebox.clear();
		icebox.put(LOGIN, "IceBox");
		// The account of the external database settings (data.extDatabasePassword).
		icebox.put(PASSWORD, IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE, "data.extDatabasePassword", "YOUR_DB_PASSWORD"));
		return icebox;
	}
	
	/**
	 * getIcebox refills the shared icebox map before it is stored under the IceBox key.
	 * possibleLogins itself is never cleared, so any other key a caller adds stays in it.
	 */
	public static HashMap<String, HashMap<String, String>> getPossibleLogins() {
		getIcebox();
		possibleLogins.put("IceBox", icebox);
		return possibleLogins;
	}
	
	/**
	 * Maps the labels shown to the user to host strings. As a HashMap it does not iterate in the
	 * order of the puts.
	 */
	public static HashMap<String, String> getPossibleHosts() {
		possibleHosts.clear();
		possibleHosts.put("Development : Localhost", LOCALHOST);
		possibleHosts.put("Staging : Salt Lake City", SLC);
		return possibleHosts;
	}
	
	/**
	 * Returns four names in the order added; the staging databases are not part of this list.
	 */
	public static ArrayList<String> getBasicDatabases() {
		basicDatabases.clear();
		basicDatabases.add(DATABASE_CORE);
		basicDatabases.add(DATABASE_CATALOG_MAPPING);
		basicDatabases.add(DATABASE_BASE_FURNITURE);
		basicDatabases.add(DATABASE_INFORMATION_SCHEMA);
		return basicDatabases;
	}
}
