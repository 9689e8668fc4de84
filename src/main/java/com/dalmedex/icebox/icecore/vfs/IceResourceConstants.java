/*
 * Maps each virtual mount path to the folder name it is served from. Mount strings begin and end
 * with a slash so they can be used as path prefixes, while folder names are bare names resolved
 * against the working directory.
 */
package com.dalmedex.icebox.icecore.vfs;

public class IceResourceConstants {
	/**
	 * Each mount pairs with the *_FOLDER_NAME of the same stem below, for example "/styles/" with
	 * "styles".
	 */
	public static final String RESOURCES_MOUNT = "/resources/";
	public static final String PROPERTY_FILES_MOUNT = "/Property_Files/";
	public static final String STYLES_MOUNT = "/styles/";
	public static final String WORLD_MOUNT = "/World/";
	public static final String CATALOG_BUILD_MOUNT = "/catalogbuild/";
	public static final String SCRIPTS_MOUNT = "/scripts/";
	
	public static final String RESOURCES_FOLDER_NAME = "resources";
	public static final String PROPERTY_FILES_FOLDER_NAME = "Property_Files";
	public static final String STYLES_FOLDER_NAME = "styles";
	public static final String WORLD_FOLDER_NAME = "World";
	public static final String CATALOG_BUILD_FOLDER_NAME = "catalogbuild";
	public static final String SCRIPTS_FOLDER_NAME = "scripts";	
}
