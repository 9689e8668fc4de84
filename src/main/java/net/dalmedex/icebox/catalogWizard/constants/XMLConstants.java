/*
 * Holds the string names used for sections and entries of the wizard's stored data, grouped by
 * section: client, folder, settings, catalog names, catalog, raw data, properties, parsing,
 * cross-reference and resource mapping. Most groups open with a SECTION constant followed by the
 * entry names that belong under it. The class only defines constants and keeps no state. The last
 * two constants are the opening and closing markers of an XML CDATA block.
 */
package net.dalmedex.icebox.catalogWizard.constants;

public class XMLConstants {
	
	/**
	 * A single top-level name, kept apart from the section groups below.
	 */
	public static final String WIZARD_SESSION_HOLDER = "wizard";
	
	public static final String CLIENT_SECTION = "client";
	public static final String CLIENT_NAME = "name";
	public static final String CLIENT_ABBREVIATION = "abbr";
	public static final String CLIENT_CATALOG_DATE = "catalog_date";
	
	
	public static final String FOLDER_SECTION = "folder";
	public static final String FOLDER_SCRATCH = "scratch";
	public static final String FOLDER_FINAL = "final";
	
	public static final String SETTING_SECTION = "settings";
	public static final String SETTINGS_3D_MAX_DIRECTORY = "3d_max_dir";
	public static final String SETTINGS_3D_MAX_BATCH = "3d_max_batch";
	
	/**
	 * These database keys have no section constant of their own and follow the settings keys.
	 */
	public static final String SETTINGS_SQL_HOST_NAME = "host_name";
	public static final String SETTINGS_SQL_LOGIN = "login";
	public static final String SETTINGS_SQL_PASSWORD = "password";
	
	public static final String CATALOG_NAMES_SECTION ="catalog_names";
	public static final String CATALOG_NAMES_ROOT_FOLDER = "root_folder";
	public static final String CATALOG_NAMES_POSSIBLE_SOURCE = "possible_source";
	public static final String CATALOG_NAMES_CATALOG_NAME = "catalog_name";
	
	
	public static final String CATALOG_SECTION = "catalog";
	public static final String CATALOG_LONG_NAME = "catalog_long_name";
	/**
	 * The raw data section name sits among the catalog keys, and CATALOG_SHORT_NAME after it keeps
	 * the CATALOG_ prefix.
	 */
	public static final String RAW_DATA_SECTION = "raw_data";
	public static final String RAW_DATA_CATALOG = "raw_catalog";
	public static final String CATALOG_SHORT_NAME = "catalog_short_name";
	
	public static final String RAW_SIF_LOCATION = "raw_sif_location";
	public static final String RAW_SIF1 = "raw_sif1";
	public static final String RAW_SIF2 = "raw_sif2";
	public static final String RAW_SIF3 = "raw_sif3";
	public static final String RAW_XREF_LOCATION = "raw_xref_location";
	public static final String RAW_2D_ASSETS = "raw_2d";
	public static final String RAW_3D_ASSETS = "raw_3d";
	
	public static final String CATALOG_LONG_NAMES_SECTION = "catalog_long_names";
	
	public static final String PROPERTY_SECTION = "properties";
	public static final String PROPERTY_DATABASE_LIST = "database_list";
	public static final String PROPERTY_DATABASE_HOST = "database_host";
	public static final String PROPERTY_RESOURCE_LOCATION = "resource_location";
	public static final String PROPERTY_DATABASE_NAME = "database_name";
	public static final String PROPERTY_SPLASH_SCREEN = "splash_screen";
	
	/**
	 * The stored text here is "working_data", so the constant name and its value do not match.
	 */
	public static final String PARSING_SIF_SECTION = "working_data";
	public static final String PARSING_SECTION = "parsing_data";
	
	/**
	 * The working SIF keys mirror the RAW_SIF keys above without the raw prefix, for example
	 * "raw_sif1" against "sif1".
	 */
	public static final String WORKING_SIF_LOCATION = "sif_location";
	public static final String WORKING_SIF1 = "sif1";
	public static final String WORKING_SIF2 = "sif2";
	public static final String WORKING_SIF3 = "sif3";
	
	public static final String WORKING_XREF_LOCATION = "xref_location";
	public static final String WORKING_XREF = "xref_file";
	
	public static final String PARSER = "parser";
	
	/**
	 * Cross-reference entries: one separator and three index keys, each index key paired with a
	 * matching remove key below.
	 */
	public static final String XREF_SEPARATOR = "xref_separator";
	public static final String XREF_PRODUCT_NUMBER_INDEX = "xref_product_index";
	public static final String XREF_2D_INDEX = "xref_2d_index";
	public static final String XREF_3D_INDEX = "xref_3d_index";
	public static final String XREF_REMOVE_PRODUCT_NUMBER = "xref_remove_product";
	public static final String XREF_REMOVE_2D_SYMBOL = "xref_remove_2d_symbol";
	public static final String XREF_REMOVE_3D_SYMBOL = "xref_remove_3d_symbol";
	
	
	/**
	 * Resource mapping entries: a texture file name pattern with its pattern and extension, and
	 * option mappings that tie an option number to a texture.
	 */
	public static final String RESOURCE_MAPPING_SECTION = "resource_mapping";
	public static final String TEXTURE_FILENAME_PATTERN = "texture_filename_pattern";
	public static final String PATTERN = "pattern";
	public static final String EXTENSION = "extension";
	public static final String OPTION_MAPPING = "option_mapping";
	public static final String OPTION_NUMBER = "option_number";
	public static final String OPTION_MAPPED_TO_TEXTURE = "mapped_to_texture";
	
	//Character Data
	public static final String START_CDATA = "<![CDATA[";
	/**
	 * Text between START_CDATA and this marker is not parsed as markup by an XML parser, but the
	 * text itself must not contain this closing sequence.
	 */
	public static final String END_CDATA = "]]>";
}
