/*
 * Names the ICE name space and the setting keys read from it, grouped by dotted prefix such as
 * load, data, catalog, plugin and productPalette. DATABASE_TYPE_EXTERNAL and
 * DATABASE_TYPE_EMBEDDED are values rather than keys: EnvironmentUtilities compares data.dbLoc
 * against them to pick which database name key to read. All are public static final strings, so
 * they are read without creating an instance.
 */
package com.dalmedex.icebox.icecore.environment;

public class EnvironmentConstants {

    public static final String ICE_NAME_SPACE                  = "ICE";
    public static final String SPLASH_SCREEN_MANUFACTURERS     = "load.splashManufacturer";
    public static final String SPLASH_DIRECTORY                = "load.splashDirectory";
    /**
     * EnvironmentUtilities reads one of these two keys across all name spaces, chosen by the
     * data.dbLoc value.
     */
    public static final String DATABASE_EXTERNAL_NAMES         = "data.extDatabaseName";
    public static final String DATABASE_EMBEDDED_NAMES         = "data.embDatabaseName";
    /**
     * Every name space holding this key contributes a catalog name to the comma-joined list built
     * in EnvironmentUtilities.
     */
    public static final String CATALOG_DATABASE_NAME           = "catalog.DatabaseName";
    /**
     * The only two values accepted for DATABASE_LOCAL_TYPE; any other value makes the database
     * name lookup throw IllegalStateException.
     */
    public static final String DATABASE_TYPE_EXTERNAL          = "ext";
    public static final String DATABASE_TYPE_EMBEDDED          = "emb";
    public static final String DATABASE_LOCAL_TYPE             = "data.dbLoc";
    public static final String PLUGIN_DIRS                     = "plugin.dirs";
    /**
     * EnvironmentUtilities treats any non-blank value under this key in the ICE name space as
     * marking a developer environment.
     */
    public static final String DEV_PLUGIN_DIRS                 = "plugin.devDirs";
    public static final String PRODUCT_PALETTE_ROOT            = "productPalette.root";
    public static final String PRODUCT_PALETTE_CATALOG_PATH    = "productPalette.catalogPath";
    public static final String PRODUCT_PALETTE_ITE_ROOT        = "productPalette.iteRoot";
    public static final String PRODUCT_PALETTE_ITE_PATHS       = "productPalette.itePaths";
    public static final String PRODUCT_PALETTE_BROKEN_ISF_PATHS = "productPalette.brokenISFsPath";
    public static final String PRODUCT_PALETTE_SUPPRESS_DUPLICATE_CATALOG_PART_WARNING = "productPalette.suppressDuplicateCatalogPartWarning";
    public static final String PRODUCT_PALETTE_ICE_ISF_ROOT    = "productPalette.iceIsfRoot";
    public static final String PRODUCT_PALETTE_USER_ISF_ROOT   = "productPalette.userIsfRoot";
    public static final String PRODUCT_PALETTE_LOAD_USER_ISF   = "productPalette.loadUserIsf";
    public static final String PRODUCT_PALETTE_SKELETON_FILES  = "productPalette.skeletonFiles";
    public static final String PRODUCT_PALETTE_SEARCH_RESULTS_PREFERRED = "productPaletteSearch.searchResultsPreferred";
    public static final String PRODUCT_PALETTE_SEARCH_HISTORY_LIMIT = "productPaletteSearch.searchHistoryLimit";//the number of searches to remember
    public static final String DISPLAY_SHOW_CUSTOMLIBRARY_COPYMENU = "display.showCustomLibraryCopyMenu";
    public static final String NEW_FINISH_ENABLED   = "use.newFinishes";
	
    public static final String COLLAPSE_ATTRIBUTES             = "collapse.Attributes"; 
    public static final String CATALOG_SIMPLE                  = "catalog.simpleData";
    public static final String OUTPUT_TITLEBLOCK_FILES     = "output.titleBlockFiles";

}
