/*
 * Holds two text templates for a properties file and a map from each angle-bracket placeholder to
 * the property key it stands in for. propertyFile and debugPropertyFile are joined once at class
 * load from lines that each end in a newline. Placeholders such as <client>, <database> and
 * <catalogs> stay in the text as literal markers. PROPERTIES keeps insertion order, so walking it
 * yields the placeholders in the order declared.
 */
package net.dalmedex.icebox.catalogWizard.constants;

import java.util.LinkedHashMap;

public class PropertiesConstants {
	
	public static final String CATALOG							= "<catalogs>";
	public static final String CLIENT							= "<client>";
	public static final String DATABASE							= "<database>";
	public static final String CATALOG_RESOURCE					= "<catalog_resource>";
	public static final String CLIENT_DATABASE					= "<client_database>";
	public static final String SPLASH_SCREEN					= "<splash_screen>";
	
	/**
	 * Each key names the property whose value is the matching placeholder in the templates; for
	 * example, SPLASH_SCREEN_PROPERTY produces the line load.setSplashScreen=<splash_screen>.
	 */
	public static final String CATALOG_PROPERTY					= "catalog.DatabaseName";
	public static final String CLIENT_PROPERTY					= "Manufacturer";
	public static final String DATABASE_PROPERTY				= "data.extDatabaseHost";
	public static final String CATALOG_RESOURCE_PROPERTY		= "catalog.ResourceLocation";
	public static final String CLIENT_DATABASE_PROPERTY			= "data.extDatabaseName";
	public static final String SPLASH_SCREEN_PROPERTY			= "load.setSplashScreen";
	
	/**
	 * Maps each placeholder to its property key; it is filled in the static block below.
	 */
	public static final LinkedHashMap<String, String> PROPERTIES = new LinkedHashMap<String, String>();
	
	static{
		PROPERTIES.put(CATALOG, CATALOG_PROPERTY);
		PROPERTIES.put(CLIENT, CLIENT_PROPERTY);
		PROPERTIES.put(DATABASE, DATABASE_PROPERTY);
		PROPERTIES.put(CATALOG_RESOURCE, CATALOG_RESOURCE_PROPERTY);
		PROPERTIES.put(CLIENT_DATABASE, CLIENT_DATABASE_PROPERTY);
		PROPERTIES.put(SPLASH_SCREEN, SPLASH_SCREEN_PROPERTY);
	}
	
	/**
	 * Not final, so the text can be reassigned at run time. The placeholder constants are spliced
	 * in at class load; for example, the database line reads data.extDatabaseHost=<database>, and
	 * data.extDatabaseName ends with <client_database> after two fixed names, so that value
	 * becomes a three-item comma list. <client> appears both in the header comment and in
	 * template.fileName, where it is followed by _Template.ice. Lines starting with # are comments
	 * in the properties format, which keeps the emb choice of data.dbLoc inactive beside the ext
	 * one. In the same format the spaces around = in template.loadOnNew are ignored.
	 */
	public static String propertyFile = 
		"#Properties file for <client>\n" +
		"quote.header=quote.xsl\n" +
		"cost.header=cost.xsl\n" +
		"load.sound=false\n" +
		"load.factories=true\n" +
		"load.splashscreen=true\n" +
		SPLASH_SCREEN_PROPERTY + "=" + SPLASH_SCREEN + "\n" +
		"load.isUndoEnabled=true\n" +
		"use.newFinishes=true\n" +
		"load.DWLFrameStyle=true\n" +
		"load.DWLFrameStyleFolder=styles/lanmerex/\n" +
		"save.DWLFrameStyle=true\n" +
		"save.DWLFrameStyleFolder=styles/lanmerex/\n" +
		"#Display sample solution\n" +
		"display.HMI=true\n" +
		"display.Geometry=true\n" +
		"display.Tools=true\n" +
		"display.Furniture=false\n" +
		"display.SpecialFurniture=true\n" +
		"display.Accessories=true\n" +
		"display.FixedStuffV2=true\n" +
		"display.ArchWallsV2=true\n" +
		"#display.FixedStuff=true\n" +
		"#display.ArchWalls=true\n" +
		"display.TypicalSolutions=true\n" +
		"display.Electrical=true\n" +
		"display.ElectricalIntent=true\n" +
		"#Switch external or embedded database\n" +
		"data.dbLoc=ext\n" +
		"#data.dbLoc=emb\n" +
		"#External MySQL (ext)\n" +
		DATABASE_PROPERTY + "=" + DATABASE + "\n" +
		"data.extDatabaseName=Core,Base_Furniture," + CLIENT_DATABASE +"\n" +
		"data.extCatalogMapping=Catalog_Mapping\n" +
		"data.extDatabaseURL=jdbc:mySQL\n" +
		"data.extDatabaseDriver=com.mysql.jdbc.Driver\n" +
		"data.extDatabaseUsername=IceBox\n" +
		"data.extDatabasePassword=YOUR_DB_PASSWORD\n" +
		"#Embedded Derby (emb)\n" +
		"data.embDatabaseHost=\n" +
		"data.embDatabaseName=catalogs/Core,catalogs/Base_Furniture\n" +
		"data.embCatalogMapping=catalogs/Catalog_Mapping\n" +
		"data.embDatabaseAlias.catalogs/lanmerex=General\n" +
		"data.embDatabaseURL=jdbc:derby\n" +
		"data.embDatabaseDriver=org.apache.derby.jdbc.EmbeddedDriver\n" +
		"data.embDatabaseUsername=\n" +
		"data.embDatabasePassword=\n" +
		"#Catalog Databases\n" +
		CATALOG_PROPERTY + "=" + CATALOG + "\n" +
		"#Enable IceConsole\n" +
		"enable.console=true\n" +
		"#Lazy load\n" +
		"lazy.sampleSolutions=true\n" +
		"lazy.lanmerexWalls=true\n" +
		"#Asynchronous load\n" +
		"async.FrameStyleImageIcons=true\n" +
		"async.Textures=true\n" +
		"#Memory reclaim\n" +
		"reclaim.Attributes=true\n" +
		"#IceCad\n" +
		"icecad.grabsFocus=true\n" +
		"#Tools\n" +
		"tools.HandleConflictingIndicators=true\n" +
		"tools.ConfirmConflictingIndicators=true\n" +
		"#Information Dealing With Saving Ice Template\n" +
		"template.loadOnNew = true\n" +
		"template.fileName=" + CLIENT + "_Template.ice\n" +
		"#merge\n" +
		"merge.touchingILines=false\n" +
		"#Log4j configuration file\n" +
		"log.configFile=Property_Files/log4j/log4j.properties\n" +
		"#Possible Values (FATAL) *blank for traditional system.out behavior*\n" +
		"log.sysout=FATAL\n";
	
	/**
	 * A separate template of debug flags. Its only placeholder is <catalog_resource> in
	 * catalog.ResourceLocation, so CATALOG_RESOURCE is the one PROPERTIES entry that applies to
	 * this text.
	 */
	public static String debugPropertyFile = 
		"#Debug\n" +
		"debug.useWindowProperties=true\n" +
		"debug.transparency3DLevel=0.5\n" +
		"debug.saveCompressed=true\n" +
		"debug.isTimeDebug=true\n" +
		"debug.disableFastLoad=true\n" +
		"debug.showExpiryWarnings=true\n" +
		"debug.antialias2D=true\n" +
		"debug.interactive3D=true\n" +
		"debug.collapsibleInfoPanel=true\n" +
		"debug.forceWorksurfaceExternalCoincidenceSnap=true\n" +
		"debug.allowUserEnhancedInteractiveSnap=true\n" +
		"debug.allowHiddenWorksurfaceSideSnapToPanel=true\n" +
		"debug.snapBaseLineReceptacles=true\n" +
		"debug.snapBeltLineReceptacles=true\n" +
		"debug.allowMultipleRegistrationPicker=true\n" +
		"debug.useV3PropertyEditor=true\n" +
		"debug.useQuoteHeadingAsCategoriesInAE=false\n" +
		"debug.multipleDatabaseLogger=true\n" +
		"debug.isInheritanceOff=true\n" +
		"debug.isAEWindowStateListener=false\n" +
		"debug.serializeCapParts=false\n" +
		"catalog.ResourceLocation=" + CATALOG_RESOURCE + "\n" +
		"ice.ResourceLocation=I:/ICE\n";


	
}
