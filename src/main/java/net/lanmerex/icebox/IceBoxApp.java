/*
 * Starts the desktop application and holds its process-wide configuration. Class initialization
 * reads many public static flags, strings and numbers from the main-state and debug resource
 * bundles. Catalog locations fall back first to an install file and then to built-in defaults.
 * main sets up logging, look and feel, crash handling, memory warnings and profiling, constructs
 * the app and announces the start; init builds the frame and the static main panel that most
 * helpers route through. The class also maps database ids to loaders, lazily builds shared
 * file-resource managers, relays window-state events, saves the main window's divider positions
 * and combines bundle flags with the active view to decide catalog visibility.
 */
package net.lanmerex.icebox;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;
import com.dalmedex.icebox.icecore.io.resourceWriters.InternalIceFileResource;
import com.dalmedex.icebox.icecore.io.resourceWriters.InternalIceFileResourceManager;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.reporttable.io.ReportTableManager;
import com.dalmedex.icebox.remote.RemoteServices;
import com.dalmedex.icecloud.filesystems.queue.CloudFileSystemQueue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.RepaintManager;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.canvas2d.LayerControl;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icebox.log.reporter.LogReporter;
import net.lanmerex.icebox.log.reporter.StampLoadErrorDialog;
import net.lanmerex.icecad.cadtree.AcadHelper;
import net.lanmerex.icecomponents.CheckThreadViolationRepaintManager;
import net.lanmerex.icehelp.WhatsNewDialog;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.filehandling.DBLoader;
import net.lanmerex.icelib.filehandling.DefaultDBLoader;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.SampleSolutionFactory;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.icelib.warnings.underwood.service.IceNotificationServer;
import net.lanmerex.icelib.warnings.underwood.service.ReviewBoardUtilities;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.DeveloperUtilities;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.LoggingOutputStream;
import net.ice.profiling.ProfileBroker;
import net.ice.profiling.items.BooleanProfileItem;
import net.ice.profiling.items.CountProfileItem;
import net.ice.profiling.items.DateProfileItem;
import net.ice.profiling.items.IntegerProfileItem;
import net.ice.profiling.items.MapProfileItem;
import net.ice.profiling.items.ProfileItem;
import net.ice.profiling.items.StringProfileItem;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.common.ui.GlassPane;
import net.dalmedex.common.utilities.MemoryWarningSystem;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.ui.Ice2dProductPalette;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.profile.ProfileTimer;
import net.dalmedex.icebox.ui.GUILoaderUtilities;
import net.dalmedex.icebox.ui.splash.SplashScreen;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceDatabaseAdapter;
import net.dalmedex.pubsub.BroadcastException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

// This is the root window manager for the application
public class IceBoxApp extends IceApp implements WindowConfigurable
{
	/**
	 * Declared before every other static field because getCatalogLocation, called from later
	 * static initializers, logs through it; placed lower, it would still be null if a read error
	 * occurred during class initialization.
	 */
	private static Logger logger = Logger.getLogger(IceBoxApp.class);
	
	protected static String version = "$Revision$";
	private JFrame iceFrame;
	private static IceBoxMainPanel mainPanel;
	public static final String ICE_SPLASH_SCREEN = "ice";
	/**
	 * Relative to the working directory; handed to the window-properties framework through
	 * getPropertyFileLocation.
	 */
	public static final String WINDOW_PROPERTIES_LOCATION = "Property_Files/WindowConfiguration.properties";	
	
	public static boolean immediatelyConfirmDefault = false;
	
	/**
	 * Like every initializer below, this runs once when the class initializes, so later edits to
	 * the bundles are not seen unless a field is reassigned. Boolean.valueOf yields true only for
	 * the text true in any letter case; "yes", "1" or a null value all give false.
	 */
	public static boolean PROTOTYPE = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.prototype")).booleanValue();
	/**
	 * DATABASE_LOC is spliced into the keys of the next several fields, so it must stay above
	 * them; with a location value of x, the host is read from data.xDatabaseHost and the driver
	 * from data.xDatabaseDriver.
	 */
	public static String DATABASE_LOC = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "data.dbLoc");
	public static String DATABASE_HOST = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "data." + DATABASE_LOC + "DatabaseHost");
	public static String DATABASE_DRIVER = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "data." + DATABASE_LOC + "DatabaseDriver");
	public static String DATABASE_URL = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "data." + DATABASE_LOC + "DatabaseURL");
	/**
	 * Passes null as the fallback, so a missing mapping leaves this field null; the core mapping
	 * below falls back to whatever this holds, which is why it has to be declared first.
	 */
	public static String CATALOG_MAPPING = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "data." + DATABASE_LOC + "CatalogMapping", null);
	
    //added the code so that in case the CoreCatalogMapping property is not found default to the CatalogMapping property.
    public static String CATALOG_MAPPING_CORE = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "data." + DATABASE_LOC + "CoreCatalogMapping", CATALOG_MAPPING);
	
	public static String SHIPPING_CALCULATOR = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "data." + DATABASE_LOC + "ShippingCalculator", null);
	public static String DATABASE_USERNAME = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "data." + DATABASE_LOC + "DatabaseUsername");
	public static String DATABASE_PASSWORD = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "data." + DATABASE_LOC + "DatabasePassword");
	/**
	 * Unlike its neighbours, this key carries no DATABASE_LOC prefix, so one loader setting
	 * applies whichever location is selected.
	 */
	public static String DATABASE_LOADER = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "data.DatabaseLoader");
	
	/**
	 * Has to be initialized before the CATALOG_ROOT, ICE_ROOT and ICE_RESOURCES lines, because
	 * getCatalogLocation appends it to the registration directory while those initializers run; if
	 * it came later it would still be null and the file path would end in the text "null".
	 */
	public static String CATALOG_INSTALL_PROPERTIES = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "alternate.catalog.install", "catalogConfig.properties");
	
	/**
	 * Flags given "true" as the third argument default to on when the key is absent, unlike the
	 * two-argument flags, which end up false.
	 */
	public static boolean USE_LIGHT_GVT = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.useLightGVT", "true")).booleanValue();
    	
	/**
	 * Resolved in three steps: the debug bundle key wins, otherwise getCatalogLocation looks for
	 * the same key in the install file, otherwise the literal fallback "CATALOG_ROOT" is used.
	 */
	public static String CATALOG_ROOT = getPropertyValue(DEBUG_RESOURCE_BUNDLE, "catalog.ResourceLocation", getCatalogLocation("catalog.ResourceLocation", "CATALOG_ROOT"));
	public static String ICE_ROOT = getPropertyValue(DEBUG_RESOURCE_BUNDLE, "ice.ResourceLocation", getCatalogLocation("ice.ResourceLocation", "ICE_ROOT"));
	/**
	 * The last-resort fallback is null, so this field stays null when neither the debug bundle nor
	 * the install file defines the key.
	 */
	public static String ICE_RESOURCES = getPropertyValue(DEBUG_RESOURCE_BUNDLE, "ice.Resources", getCatalogLocation("ice.Resources", null));
	
	public static boolean LOAD_COMPARE = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "load.compare", "true")).booleanValue();

	public static boolean ALLOW_OPTION_OVERRIDE_UPGRADE = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "load.allowOptionOverrideUpgrade", "true")).booleanValue();
	public static boolean DO_FULL_SNAPPABLE_SOLVE_ON_PASTE = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.doFullSnappableSolveOnPaste", "false")).booleanValue();

	public static boolean ALLOW_CATALOG_UPGRADES = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.allowCatalogUpgrades", "false")).booleanValue();

	public static boolean SHOW_DEVELOPER_ATTRIBUTES = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showDeveloperAttributes", "false")).booleanValue();
	
	private static PaletteTree paletteTree;
	public static boolean USE_NEW_TAGS=true;
	
	public static boolean SAVE_COMPRESSED = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.saveCompressed")).booleanValue();
	public static boolean IS_MULTIPLE_DATABASE_LOGGER = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.multipleDatabaseLogger")).booleanValue();
	
	public static final boolean USE_TIMESTAMPED_DB_LOGS = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.useTimeStampedDatabaseLogs", "false")).booleanValue();
	
	public static final boolean USE_CAD_SVG = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.useCADSVG", "true")).booleanValue();
	
	public static final boolean CATALOG_SNAP_TO_LANMEREX = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.snapToLanmerex", "false")).booleanValue();
	public static boolean SHOW_CURRENT_SOLUTION = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showCurrentSolution")).booleanValue();
	public static boolean USE_WINDOW_PROPERTIES = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.useWindowProperties")).booleanValue();
	public static boolean DISPLAY_MISSING_TEXTURE_INFO = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.displayMissingTextureInfo")).booleanValue();

	public static boolean SHOW_USER_TAG = false;
	public static int EXCEPTION_COUNT = 10;
	
	public static boolean ENABLE_CONSOLE = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "enable.console")).booleanValue();

	public static boolean FACTORIES = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "load.factories")).booleanValue();

	public static boolean DISABLE_CURRENCY_BUTTON = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "currency.disableCurrencyButton")).booleanValue();
	
	public static boolean ENABLE_OFF_MODULE = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.enableOffModule")).booleanValue();

	public static boolean SHOW_LOCK_ON_PROTECTED_STYLES = false;
	
	/**
	 * Parsed with Integer.valueOf during class initialization; a non-numeric bundle value throws
	 * there, which surfaces as an ExceptionInInitializerError and leaves the class unusable.
	 */
	public static int MAXIMUM_SVG_SIZE = Integer.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "svg.max.size", "40000000")).intValue();
	
	
	public static boolean DISABLE_ARCHWALL_CENTER_SNAPLINE = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.disableArchWallCenterSnapLine")).booleanValue();
	
	public static boolean VERBOSE_LINES = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.verboselines")).booleanValue();
	public static boolean SUBWALL_DEBUG = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.verboselines")).booleanValue();
	public static boolean VERBOSE_BOXES = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.verboseboxes")).booleanValue();
	public static boolean NAMED_POINTS_DEBUG = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.namedpointdebug")).booleanValue();
	public static boolean DRAW_BOUNDING_CUBE = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.drawBoundingCube")).booleanValue();
	public static boolean TRIGGER_DEBUG = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.triggerdebug")).booleanValue();
	public static boolean SNAPSET_DEBUG = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.snapsetdebug")).booleanValue();
	public static boolean FORCE_WORKSURFACE_EXTERNAL_COINCIDENCE_SNAP = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.forceWorksurfaceExternalCoincidenceSnap")).booleanValue();
	public static boolean ALLOW_USER_ENHANCED_INTERACTIVE_SNAP = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.allowUserEnhancedInteractiveSnap")).booleanValue();
	public static boolean ALLOW_HIDDEN_WORKSURFACE_SIDE_SNAP_TO_PANEL = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.allowHiddenWorksurfaceSideSnapToPanel")).booleanValue();
	public static boolean SNAPPING_DEBUG = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.snappingdebug")).booleanValue();
	
	public static boolean SHOW_CURRENT_SOLUTION_WITH_FRAME = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showCurrentSolutionWithFrame")).booleanValue();
	public static boolean SHOW_SAMPLE_SOLUTION = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showSampleSolution")).booleanValue();
	public static boolean SHOW_CUT_SOLUTION = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showCutSolution")).booleanValue();
	public static boolean SHOW_SELECTED_ENTITIES = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showSelectedEntities")).booleanValue();
	public static boolean SHOW_WALL_ANCHOR_AREA = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showSubwallAnchorArea")).booleanValue();
	public static boolean INTERSECTION_DEBUG = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.intersectionDebug")).booleanValue();
	public static boolean INTERSECTION_DEBUG_EXTRA_PRINTS = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.intersectionDebug_ExtraPrintlines")).booleanValue();
	public static boolean TRANSPARENCY_LEVEL_TOGGLE = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.transparency3DToggle")).booleanValue();
	public static boolean REFLECTION_MAP_3D = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.reflectionMap3D")).booleanValue();
	public static boolean VOLATILE_IMAGE_BUFFER = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.volatileImageBuffer")).booleanValue();
	/**
	 * Fixed at false rather than read from a bundle; like the other literal-initialized flags, it
	 * changes only when some code assigns it.
	 */
	public static boolean INTERACTIVE_3D = false;
	
	public static boolean COLLAPSIBLE_INFO_PANEL = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.collapsibleInfoPanel")).booleanValue();
	
	public static boolean USE_QUOTE_HEADING_AS_CATEGORIES_IN_AE = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.useQuoteHeadingAsCategoriesInAE")).booleanValue();
	
	public static boolean IS_INHERITANCE_OFF = true;

	
	public static boolean DEBUG_NEW_WALL_SOLVE = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.subwallSolveV2", "false")).booleanValue();
	
	public static boolean ENABLE_DXF_OUTPUT_ON_EXPORT = false;

	public static boolean DXF_INSTABLOCK_ENABLED = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.dxfInstablockEnabled", "true")).booleanValue();

	public static boolean USE_DXF_WIZARD = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.useDXFWizard", "true")).booleanValue();
	public static boolean USE_INSTABLOCK_WIZARD = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.useInstablockWizard", "true")).booleanValue();
	
	public static boolean SHOW_V3_PROPERTY_EDITOR = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.useV3PropertyEditor", "true")).booleanValue();
	public static boolean SHOW_V2_PROPERTY_EDITOR = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.useV2PropertyEditor", "false")).booleanValue();
	public static boolean SHOW_V1_PROPERTY_EDITOR = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.useV1PropertyEditor", "false")).booleanValue();
	
	public static boolean SHOW_V3_FINISH_EDITOR = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.useV3FinishEditor", "true")).booleanValue();
	public static boolean SHOW_V2_FINISH_EDITOR = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.useV2FinishEditor", "false")).booleanValue();

	public static boolean SHOW_V3_GLOBAL_PROPERTY_EDITOR = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.useV3GlobalPropertyEditor", "true")).booleanValue();
	public static boolean SHOW_V1_GLOBAL_PROPERTY_EDITOR = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE,"debug.useV1GlobalPropertyEditor","false")).booleanValue();
	
	public static boolean SHOW_TABS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "enable.showTabs", "false")).booleanValue();
	public static boolean SHOW_ELEVATION_MARKERS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "enable.showElevationMarkers", "true")).booleanValue();
	
	public static boolean SHOW_STYLE_XML = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showStyleXml")).booleanValue();
	public static boolean DEBUG_COMPARENODES = false;
	public static boolean MERGE_WALL_AND_MODULE_CATEGORIES = true;
	
	public static boolean MATERIAL_DEBUG = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.materialDetailDebug")).booleanValue();
	public static boolean PROPERTY_EDITOR_ALWAYS_ON_TOP = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.propertyEditorAlwaysOnTop", "true")).booleanValue();

	public static boolean ALLOW_MULTIPLE_INTERSECTION_DETAILS = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.allowMultipleIntersectionDetails", "false")).booleanValue();
	public static boolean ALLOW_NON_REDUNDANT_ELEVATIONS = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.allowNonRedundantElevations", "false")).booleanValue();
	public static boolean ALLOW_MOVEABLE_TAGS = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.allowMoveableTags", "false")).booleanValue();
	public static boolean VALIDATE_SAFE_ITERATION = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.validateSafeIteration", "false")).booleanValue();
	/**
	 * Handed as-is to DefaultSafeIterationValidator by init, and only when VALIDATE_SAFE_ITERATION
	 * is on.
	 */
	public static String VALIDATE_SELF_ITERATION_KNOWN_HASHES = getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.validateSafeIterationKnownHashes", "");
	
	/**
	 * Set by the presence of a file relative to the working directory, not by a bundle key; the
	 * file's contents are never read here.
	 */
	public static boolean ALLOW_RECONFIG = new File("Property_Files/icebox.reconfigure").exists();
	
	@Deprecated
	public static boolean ALLOW_RECONFIG_PLAN_TAGS = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.allowReconfigPlanTags", "false")).booleanValue();
	
	public static boolean SEND_ANONYMOUS_CRITICIALS = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.sendAnonymousCriticals", "true")).booleanValue();

	public static boolean ALLOW_AUTO_CABLE = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.allowAutoCable", "false")).booleanValue();

	/**
	 * Has no initializer, so it holds 0.0f until some code assigns it.
	 */
	public static float MOVE_THRESHOLD;
		
	/**
	 * Float.valueOf accepts forms such as 50 or 50.5; anything else fails class initialization the
	 * same way the integer settings do.
	 */
	public static float ZOOM_ALL_ADDITION = Float.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.zoomAllAddition", "50")).floatValue();
	
	public static boolean TEST_EXCEPTIONS = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.testExceptions", "false")).booleanValue();
	
	public static boolean ENABLE_CUSTOM_ENITITY_BUTTON = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.customEntityEnabled", "false")).booleanValue();
	public static boolean showTimeDebug = false;
	
	public static boolean FABRIC_VENEER_ON = true;
	

	public static float TRANSPARENCY_LEVEL_3D = 0.5f;
	
	public static boolean TEMPLATE_LOAD_ON_NEW = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "template.loadOnNew")).booleanValue();
	public static String TEMPLATE_FILE_NAME = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "template.fileName");
	
	public static String LOAD_DWL_FRAME_STYLE_FOLDER = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "load.DWLFrameStyleFolder");
	public static boolean SAVE_DWL_FRAME_STYLE = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "save.DWLFrameStyle")).booleanValue();
	public static String SAVE_DWL_FRAME_STYLE_FOLDER = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "save.DWLFrameStyleFolder");

	public static boolean DISPLAY_FURNITURE = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.Furniture")).booleanValue();
	public static boolean DISPLAY_SPECIAL_FURNITURE = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.SpecialFurniture")).booleanValue();
	public static boolean DISPLAY_LANMEREX_PRODUCTS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.LanmerexProducts")).booleanValue();
	public static boolean DISPLAY_SMI_PRODUCTS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.SMIProducts")).booleanValue();
	public static boolean DISPLAY_SAT = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.SATProducts")).booleanValue();
	public static boolean DISPLAY_JAVA_CENTERS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.JavaCenterProducts")).booleanValue();
	public static boolean DISPLAY_MILLWORK = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.DMF")).booleanValue();
	public static boolean DISPLAY_GDC = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.genericDataCenter")).booleanValue();
	public static boolean DISPLAY_SIMO_IMT = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.SimoIMT")).booleanValue();

	public static boolean DISPLAY_CATALOG = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.Catalog")).booleanValue();
	public static boolean DISPLAY_THREE_FORM = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.ThreeForm")).booleanValue();
	public static boolean DISPLAY_WRIGHT_LINE = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.WrightLine")).booleanValue();

	public static boolean USE_ELECTRICAL_SOLVER_V2 = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "enable.ElectricalSolverV2", "false")).booleanValue();
	public static boolean USE_ELECTRICAL_SOLVER_V3 = false;
	/**
	 * Parsed as a float with 10000 as the fallback text; like the other numeric settings it is
	 * read only once.
	 */
	public static float ELEC_V3_BELTLINE_THRESHOLD = Float.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.elecV3BeltlineThreshold", "10000")).floatValue();
	public static boolean SUPPORTS_V3 = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "supports.V3")).booleanValue();
	
	public static boolean DISPLAY_KNOLL = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.Knoll")).booleanValue();
	public static boolean DISPLAY_ALLSTEEL = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.Allsteel")).booleanValue();
	public static boolean DISPLAY_HON = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.HON")).booleanValue();
	public static boolean DISPLAY_HUM = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.HUM")).booleanValue();
	public static boolean DISPLAY_IZZY = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.IZY")).booleanValue();
	public static boolean DISPLAY_KIMBALL = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.KIM")).booleanValue();
	public static boolean DISPLAY_GBL = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.GBL")).booleanValue();
	public static boolean DISPLAY_ELC = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.ELC")).booleanValue();
	public static boolean DISPLAY_CNX = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.CNX")).booleanValue();
	public static boolean DISPLAY_AIS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.AIS")).booleanValue();
	
	public static boolean DISPLAY_PAOLI = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.Paoli")).booleanValue();
	public static boolean DISPLAY_PANDUIT = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.Panduit")).booleanValue();
	public static boolean DISPLAY_GENERIC_DATA_CENTER = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.genericDataCenter")).booleanValue();
	public static boolean DISPLAY_HUBBLE = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.Hubble")).booleanValue();
	public static boolean DISPLAY_ALLSTEEL_SEATING = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.Allsteel_Seating")).booleanValue();
	public static boolean DISPLAY_PARAMETRICS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.Parametrics")).booleanValue();

	public static boolean DISPLAY_ICD = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.ICD")).booleanValue();
	public static boolean DISPLAY_PLC = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.PLC")).booleanValue();
	public static boolean DISPLAY_OFS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.OFS")).booleanValue();
	public static boolean DISPLAY_INW = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.INW")).booleanValue();
	public static boolean DISPLAY_JON = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.JON")).booleanValue();
	
	public static boolean DISPLAY_ICUBE = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.iCube")).booleanValue();
	/**
	 * The default "True" is matched case-insensitively, so this flag is on unless the bundle says
	 * otherwise; the one-quote flag below defaults the other way.
	 */
	public static boolean DISPLAY_QUOTE = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"display.Quote","True")).booleanValue();
	public static boolean DISPLAY_ONE_QUOTE = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.OneQuote", "False")).booleanValue();
	
	public static boolean DISPLAY_ARCH_WALLS_V2 = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.ArchWallsV2")).booleanValue();
	public static boolean DISPLAY_FIXED_STUFF_V2 = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.FixedStuffV2")).booleanValue();
	
	public static boolean DISPLAY_ARCH_WALLS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.ArchWalls")).booleanValue();
	public static boolean DISPLAY_FIXED_STUFF = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.FixedStuff")).booleanValue();
	public static boolean DISPLAY_GEOMETRY = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.Geometry")).booleanValue();
	public static boolean DISPLAY_TOOLS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.Tools")).booleanValue();
	public static boolean DISPLAY_ACCESSORIES = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.Accessories")).booleanValue();
	
	public static boolean DISPLAY_DISCONTINUED = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.Discontinued")).booleanValue();
	public static boolean DISPLAY_COMING_SOON = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.ComingSoon")).booleanValue();
	public static boolean DISPLAY_ELECTRICAL = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.Electrical")).booleanValue();
	public static boolean DISPLAY_TYPICAL_SOLUTIONS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.TypicalSolutions")).booleanValue();
	public static boolean DISPLAY_SPECIFY_ICE = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.ICESpecification","true")).booleanValue();
	
	public static boolean FINISHMAP_DEBUG = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.finishMappingMode","false")).booleanValue();
	
	public static final boolean CABLE_SYSTEM_AUTO_SHADOW = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.CableSystemAutoShadow", "false")).booleanValue();
	
	public static boolean DISPLAY_GENERIC_FURNITURE = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.GenericFurniture")).booleanValue();

	public static String LOAD_UNLOCK_KEY = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "load.UnlockKey");
	
	public static boolean LAZY_LOAD_SAMPLE_SOLUTIONS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"lazy.sampleSolutions","false")).booleanValue();
	public static boolean ASYNC_DWL_IMAGE_ICONS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "async.FrameStyleImageIcons")).booleanValue();
	public static boolean ASYNC_TEXTURES = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "async.Textures")).booleanValue();
	public static boolean RECLAIM_ATTRIBUTES = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "reclaim.Attributes")).booleanValue();

	public static boolean HANDLE_CONFLICTING_INDICATORS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "tools.HandleConflictingIndicators")).booleanValue();
	public static boolean CONFIRM_CONFLICTING_INDICATORS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "tools.ConfirmConflictingIndicators")).booleanValue();

	/**
	 * initLogger passes this path to log4j; the two values below are level names that
	 * getLoggerLevel turns into log4j levels, or into null to leave the standard streams alone.
	 */
	public static String LOG_CONFIG = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "log.configFile");
	public static String LOG_SYSOUT = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "log.sysout");
	public static String LOG_SYSERR = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "log.syserr");

	public static boolean HANDLE_CRITICAL_SOLVE_ERRORS = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "critical.sendReport")).booleanValue();

	public static String OUTPUT_CONFIG_FILE = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "output.configFile");
	
	/**
	 * Shared by all instances. As a Vector, each single add, remove and contains call is
	 * synchronized; addWindowStateListenr keeps it free of duplicates.
	 */
	private static Collection<IceWindowStateListener> windowStateListeners = new Vector<IceWindowStateListener>();
	
	/**
	 * A case-insensitive match against true; any other text turns highlighting off.
	 */
	public static boolean SNAP_HIGHLIGHT = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,"snapping.highlight").equalsIgnoreCase("true")?true:false;
	
	/**
	 * Read as a float with 0.9 as the fallback and passed to
	 * MemoryWarningSystem.setPercentageUsageThreshold by initMemoryWarningSystem.
	 */
	public static float MEMORY_WARNING_LIMIT = Float.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE,"debug.memoryWarning","0.9")).floatValue();
	public static boolean confirmMode = false;
	/**
	 * Subtracted from the screen height in applyDefaultProperties to size the default window.
	 */
	public static final int TASKBAR_SIZE = 68;

	private static LayerControl layerControl = null;

	public static boolean NEW_DATA_MODEL = false;
	
	//database id and dbloader instance mapping
	private static HashMap<String,DBLoader> databaseLoaderMap = new HashMap<String,DBLoader>();
	/**
	 * One shared instance serves as the loader for every database id that no plugin adapter
	 * claims, so all such ids map to the same object.
	 */
	private static DBLoader defaultDBLoader = new DefaultDBLoader();
	
	private static boolean ALLOW_CATALOG_AUTO_LAUNCH = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.CatalogManagerAutomatically","false")).booleanValue();

	public static final int ICECAD_CMD_RETRY_PERIOD = Integer.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "icecad.cmdRetryPeriod","750")).intValue();

	public static final int ICECAD_PRE_CMD_WAIT_PERIOD = Integer.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "icecad.preCmdWaitPeriod","0")).intValue();

	/**
	 * Launch without a file: splash, window override and singleton on, catWise off.
	 */
	public IceBoxApp(Solution solution)
	{
		this(solution, null, true, true, true, false);
	}

	/**
	 * Used by main for a single command-line argument; keeps splash, window override and singleton
	 * on and passes catWise through.
	 */
	public IceBoxApp(Solution solution, String filePath, boolean catWise)
	{
		this(solution, filePath, true, true, true, catWise);
	}

	/**
	 * Forwards every argument unchanged to the base class.
	 */
	public IceBoxApp(Solution solution, String filePath, boolean showSplash, boolean overrideWindows, boolean singleton, boolean catWise)
	{
		super(solution, filePath, showSplash, overrideWindows, singleton, catWise);
	}

	/**
	 * Static and set by init, so it is null until the first init finishes and afterwards holds the
	 * panel of the most recent instance.
	 */
	public static IceBoxMainPanel getMainPanel()
	{
		return mainPanel;
	}
	
	@Override
	public void init(Solution solution, String filePath)
	{
		configureCatalogs();

		// getAppFrame creates iceFrame on first use, so the frame exists from here on; the toFront
		// and setVisible calls below depend on that.
		mainPanel = initFrame(getAppFrame(), screenSize, solution);
		mainPanel.initRenderer();

		// With a path the file is opened; with no path a blank file is created, unless a CAD
		// session is running, in which case the panel keeps the solution initFrame prepared.
		if (filePath != null)
			mainPanel.openIceFile(new File(filePath));

		if(!isCadRunning() && filePath==null)
			mainPanel.newIceFile();
		
		// The frame is shown only after its content is ready; refreshScreenLocation then acts on
		// the visible frame.
		iceFrame.toFront();
		iceFrame.setVisible(true);
		GuiUtilities.refreshScreenLocation(iceFrame);
		// The splash ends only when it is enabled and no CAD session is running.
		if (!IceApp.isCadRunning() && SPLASH_SCREEN_ON){
			SplashScreen.endSplash();
		}
		
		// Registered after the main panel exists, because getCustomProperties and
		// applyCustomProperties dereference it.
		WindowProperties.register(this);
		
		// A failure to set up the notification server is logged and startup carries on without it.
		try {
			ReviewBoardUtilities.setServer(new IceNotificationServer("127.0.0.1", 33334, "IceNotificationService"));
		} catch (MessageException e) {
			logger.error(e);
		}
		
		// User-saved configuration values are restored only after the frame, panel and
		// notification server are in place.
		UserConfigurationProperties.getInstance().resetToUserSavedValues();
		
		// From here on Swing repaints go through CheckThreadViolationRepaintManager, installed
		// after the frame is built and shown.
		RepaintManager.setCurrentManager(new CheckThreadViolationRepaintManager(false, true, false));
		
		// Only with debug.validateSafeIteration on; the known-hash list comes from the debug
		// bundle and may be empty.
		if(VALIDATE_SAFE_ITERATION)
			EntityObject.setSafeIterationValidator(new DefaultSafeIterationValidator(VALIDATE_SELF_ITERATION_KNOWN_HASHES));
	}
	
	/**
	 * Built on first call and cached in a static field; every later call returns the same manager
	 * with its resources already registered.
	 */
	public static InternalIceFileResourceManager getInternalIceFileResourceManager()
	{
		if(internalIceFileManager == null)
		{
			internalIceFileManager = new InternalIceFileResourceManager();
			constructInternalIceFileResources(internalIceFileManager);
		}
		return internalIceFileManager;
	}
	
	private static void constructInternalIceFileResources(InternalIceFileResourceManager manager)
	{
		// The report table manager is registered first, then every resource the loaded libraries
		// supply, in the order IceLibraries returns them.
		manager.registerResource(getReportTableManager());
		for (InternalIceFileResource resource: IceLibraries.getInstance().getInternalIceFileResourceManagers())
		{
			manager.registerResource(resource);
		}
	}
	
	/**
	 * Created on first call; the same instance is also registered with the internal file resource
	 * manager, so both paths share it.
	 */
	public static ReportTableManager getReportTableManager()
	{
		if(reportTableLayoutManager == null)
			reportTableLayoutManager = new ReportTableManager();
		return reportTableLayoutManager;
	}
	
	/**
	 * These explicit null initializers run in textual order during class initialization; the
	 * getters above are reached only at run time, after this point, so the cached instances are
	 * not reset.
	 */
	private static InternalIceFileResourceManager internalIceFileManager = null;
	private static ReportTableManager reportTableLayoutManager = null;
	
	protected static String getTitle()
	{
		return ICEBOX_TITLE;
	}
	
	@Override
	public void propertyChanged(PropertyChangedEvent e)
	{
		super.propertyChanged(e);
	}

	/**
	 * Builds the main panel for the given frame; the local named mainPanel shadows the static
	 * field, which init assigns from the return value.
	 */
	private IceBoxMainPanel initFrame(
		JFrame argIceFrame,
		Dimension panelSize,
		Solution solution)
	{
		// With no solution passed in, one is created: the world type table is initialized if not
		// yet present, then an untitled solution of SolutionType is made and marked as the main
		// solution.
		if (solution == null) {
			// the IceBoxApp has a solution created on launch
			if(Solution.getWorldTypes()==null)
				Solution.initWorld();

			TypeObject solutionType = Solution.typeObjectByName("SolutionType");
			solution = new Solution("untitled", "Initial IceBox Solution Description", solutionType);
			solution.setMainSolution(true);
		}
		
		IceBoxMainPanel mainPanel = new IceBoxMainPanel(argIceFrame,  false, solution);
		mainPanel.setMainApp(this);
		
		// A custom glass pane is installed only in finish-mapping debug mode; getGlassPane returns
		// null otherwise.
		if(FINISHMAP_DEBUG)
		{
			GlassPane glassPane = new GlassPane();
			argIceFrame.setGlassPane(glassPane);
		}
		// The panel's 2D view is told about sample solution library changes.
		SampleSolutionFactory.setLibraryChangeListener(mainPanel.panel2d);

		// The panel itself handles the frame's window events.
		argIceFrame.addWindowListener(mainPanel);

		setTitleOnAllViews(mainPanel.getSolutionID());

		// The 2D renderer is reset for the new solution last, after the panel has been linked,
		// registered and titled.
		mainPanel.getRender2D().newSolutionReset(true);

		return mainPanel;

	}
	
	/**
	 * Returns the frame's glass pane only when it is the custom GlassPane type, which initFrame
	 * installs only when FINISHMAP_DEBUG is on; returns null when there is no frame or the pane is
	 * the standard one.
	 */
	public static GlassPane getGlassPane()
	{
		Component glassPane = null;
		JFrame frame = IceApp.getAAppFrame();
		if(frame != null)
		{
			glassPane = frame.getGlassPane();
			if(glassPane instanceof GlassPane)
				return (GlassPane)glassPane;
		}
		return null;
	}
	
	/**
	 * Maps a level name to a log4j Level, ignoring case: "Warn" and "WARN" both give Level.WARN.
	 * Null input or an unknown name such as "verbose" yields null, which initLogger treats as
	 * leaving the stream unredirected.
	 */
	public static Level getLoggerLevel(String level)
	{
		if(level == null)
		{
			return null;
		}
		else if(level.toLowerCase().equals("trace"))
		{
			return Level.TRACE;
		}
		else if(level.toLowerCase().equals("debug"))
		{
			return Level.DEBUG;
		}
		else if(level.toLowerCase().equals("info"))
		{
			return Level.INFO;
		}
		else if(level.toLowerCase().equals("warn"))
		{
			return Level.WARN;
		}
		else if(level.toLowerCase().equals("error"))
		{
			return Level.ERROR;
		}
		else if(level.toLowerCase().equals("fatal"))
		{
			return Level.FATAL;
		}
		else if(level.toLowerCase().equals("off"))
		{
			return Level.OFF;
		}
		
		return null;
	}
	
	/**
	 * Starts the process. Order matters: logging is configured first so every later step can log,
	 * and the look and feel is set before the app constructs any Swing component.
	 */
	public static void main(String[] args)
	{	
		// Records the launching thread as the main thread before anything else runs.
		setMainThread(Thread.currentThread());
		initLogger();
		// Only developer builds adjust the PATH variable and load developer libraries.
		if(DeveloperUtilities.isDeveloperVersion(iceVersion))
		{
			DeveloperUtilities.updatePathEnvironmentVariable();
			DeveloperUtilities.loadDevLibs();
		}
		GUILoaderUtilities.loadOSSpecificProperties();
		GUILoaderUtilities.setLookAndFeel(true);
		// Uncaught-exception handling and memory monitoring are installed before the app is
		// constructed, so failures during construction already go through them.
		setDefaultUncaughtExceptionHandler();
		initMemoryWarningSystem();		
		startMessage();
		
		AcadHelper helper = AcadHelper.getInstance();
		
		helper.init();
		
		// Registers the profile item definitions before recording the launch time into
		// iceLaunchTime, one of those items and the only one marked not resetable.
		ProfileBroker.getProfileBroker().initializeItems(initProfileItems());
		ProfileBroker.getProfileBroker().add("iceLaunchTime", new Date(System.currentTimeMillis()));
		ProfileTimer.getInstance();
		
		// Zero arguments starts with a new untitled file; one argument is either the -PIM switch,
		// which sets catWise with no file, or a file path opened with catWise off. With two or
		// more arguments neither branch constructs an app, though the rest of main still runs.
		if(args.length == 0)
		{		
			new IceBoxApp(null);
		}
		
		if(args.length == 1){
			if (args[0].equals("-PIM")){
				new IceBoxApp(null, null, true);
			}else{
				new IceBoxApp(null, args[0], false);
			}
		}     	
	
		LogReporter.iceBoxStarted();
		
		// Release builds only: show the stamp-load error dialog, prompt once for memory settings,
		// and show what's new when launched without a file argument.
		if(IceApp.IS_RELEASE_VERSION)
		{
			StampLoadErrorDialog.showErrorDialog();
			checkMemory();
			if(args.length == 0)
			{
				WhatsNewDialog.checkWhatsNew();
			}
		}
		
		
		// These subscribers register before the start event is published below, so they are in
		// place when it is sent.
		CloudFileSystemQueue.registerForIceBoxStarted();
		
		RemoteServices.registerForIceBoxEvents();
		SceneGraphTransmitter.registerForIceBoxEvents();
		
		// Plugins get their post-start call before the broadcast.
		PluginManager.getInstance().postIceStarted();
		
		try
		{
			// Publishes the start event with a null payload; a BroadcastException carries every
			// listener failure and does not stop startup.
			IceBoxEventBroadcaster.get().publish("ICE Started", null);
		}
		catch (BroadcastException be)
		{
			// Each collected throwable is printed; after initLogger, System.err may itself be
			// routed into the root logger.
			for(Throwable t : be.getThrowables())
				t.printStackTrace();
		}
	}

	/**
	 * Defines all profile items in one array. Three string items, dealerName, requestID and
	 * userDomain, are marked summarizable, and iceLaunchTime is the one item marked not resetable;
	 * the setters return the item, which lets them chain inside the initializer.
	 */
	private static ProfileItem[] initProfileItems(){
		ProfileItem[] items = new ProfileItem[]{
			new BooleanProfileItem("isIceCADStarted"),
			new CountProfileItem("numberRowCatalogItems"),
			new CountProfileItem("numberUniqueElevations"),
			new IntegerProfileItem("numberUniqueMSGRTags"),
			new StringProfileItem("dealerName").setSummarizable(true),
			new BooleanProfileItem("isDWGSaved"),
			new MapProfileItem("dwgImports"),
			new DateProfileItem("videoExportTime"),
			new DateProfileItem("fileCreationTime"),
			new BooleanProfileItem("isGSA"),
			new DateProfileItem("onlineHelpTime"),
			new StringProfileItem("iceboxVersion"),
			new DateProfileItem("iceVisionCreateTime"),
			new StringProfileItem("iceCommandTime"),
			new StringProfileItem("iceFileNameHash"),
			new StringProfileItem("iceFilePathHash"),
			new StringProfileItem("icePreviousFileNameHash"),
			new StringProfileItem("icePreviousFilePathHash"),
			new StringProfileItem("iceMergeFileNameHash"),
			new StringProfileItem("iceMergeFilePathHash"),
			new StringProfileItem("iceIdleTime"),
			new DateProfileItem("iceLaunchTime").setResetable(false),
			new BooleanProfileItem("isICECycle"),
			new IntegerProfileItem("numberFileNames"),
			new IntegerProfileItem("numberFileUsers"),
			new IntegerProfileItem("numberScenes"),
			new DateProfileItem("openTime"),
			new IntegerProfileItem("releaseTensionCount"),
			new StringProfileItem("typeRender"),
			new IntegerProfileItem("totalRenderTime (ms)"),
			new StringProfileItem("requestID").setSummarizable(true),
			new DateProfileItem("saveTime"),
			new StringProfileItem("totalWallLength (in)"),
			new DateProfileItem("youTubeExportTime"),
			new StringProfileItem("usedCatalogs"),
			new StringProfileItem("userDomain").setSummarizable(true),
			new BooleanProfileItem("isLastUserCreator"),
			new DateProfileItem("iceVRLaunched"),
			new StringProfileItem("iceVRRunningTime"),
			new StringProfileItem("iceVRDeviceType"),
			new StringProfileItem("iceVRFlavours"),
			new BooleanProfileItem("reviewBoardOpened"),
			new IntegerProfileItem("numberOfActionRequiredNotificationWithComments"),
			new IntegerProfileItem("numberOfActionRequiredNotificationWithoutComments"),
			new IntegerProfileItem("numberOfFYINotificationWithComments"),
			new IntegerProfileItem("numberOfFYINotificationWithoutComments")
				};
		return items;
	}
	
	/**
	 * Sets the global usage threshold before creating the monitor, then attaches a listener that
	 * only logs.
	 */
	public static void initMemoryWarningSystem()
	{
		MemoryWarningSystem.setPercentageUsageThreshold(MEMORY_WARNING_LIMIT);
		MemoryWarningSystem mws = new MemoryWarningSystem();  
		mws.addListener(new MemoryWarningSystem.Listener() 
		{  
			public void memoryUsageLow(long usedMemory, long maxMemory)
			{  
				logger.info("Memory usage low!!!!");
				logger.info("Max Memory:" + maxMemory);
				logger.info("Used Memory:" + usedMemory);
				// The logged fraction is used over max: 900000000 used of 1000000000 max logs 0.9;
				// the cast to double avoids integer division, which would give 0.
				logger.info("PercentageUsed = " + ((double)usedMemory / maxMemory));
			}  
		});
	}
	
	/**
	 * ice.version is set as a system property before log4j reads LOG_CONFIG, so the configuration
	 * can refer to it, since PropertyConfigurator substitutes system properties into values. Then
	 * System.out and System.err are each replaced by an auto-flushing stream into the root logger,
	 * but only when that stream's level name parses.
	 */
	public static void initLogger()
	{
		initLoggerVars();
		PropertyConfigurator.configure(LOG_CONFIG);
		// A null level skips the redirect and keeps the original stream.
		if(getLoggerLevel(LOG_SYSOUT) != null)
			System.setOut(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(), getLoggerLevel(LOG_SYSOUT)), true));
		if(getLoggerLevel(LOG_SYSERR) != null)
			System.setErr(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(), getLoggerLevel(LOG_SYSERR)), true));
	}
	
	private static void initLoggerVars()
	{
		System.setProperty("ice.version", iceVersion.getIceVersionNumber());
	}

	/**
	 * Prompts for memory settings once per install: it runs only while the runtime property memory
	 * is not true, shows the message, opens MemoryUI, then sets memory=true and writes
	 * runtime.properties so the prompt does not return. If writing fails, the IOException is
	 * logged and the flag is set only in memory.
	 */
	private static void checkMemory()
	{
		try{
			if(!Boolean.valueOf(systemProp.getProperty("memory")).booleanValue())
			{
				IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), "You have installed a new or upgraded version of ICE. \nPlease set up the maximum amount of memory you would like ICE to use.\nTo change the settings at a later time go to '" + Menus.getInstance().settingsMenu.getBoxText() + "' -> '" + Menus.getInstance().iceMemory.getBoxText() + "'.");
				new MemoryUI('b');
				systemProp.setProperty("memory","true");
				systemProp.store(new FileOutputStream("Property_Files/runtime.properties"),"Memory setting changed:");
			}
		}catch(IOException e){
			logger.error(e.getMessage(), e);
		}
	}
	
	public JFrame getIceFrame()
	{
		return this.iceFrame;
	}
	
	/**
	 * Returns the static main panel, so it is null before init.
	 */
	@Override
	public Component getMainWindow()
	{
		return getMainPanel();
	}
	
	/**
	 * Ignored when no main panel exists yet.
	 */
	@Override
	public void openIceFile(File file)
	{
		if(getMainPanel()!=null)
			getMainPanel().openIceFile(file);
	}

	/**
	 * Null before init has built the main panel.
	 */
	@Override
	public Solution getSolution()
	{
		if(getMainPanel()!=null)
			return getMainPanel().getSolution();
		return null;
	}

	/**
	 * Creates the frame lazily on first call; init relies on this to have iceFrame set before
	 * showing it.
	 */
	@Override
	public JFrame getAppFrame() 
	{
		if (iceFrame == null)
			iceFrame = new JFrame();
		return iceFrame;
	}
	
	/**
	 * Integer center of the frame on screen: x 100 and width 801 give 100 + 400 = 500. Expects
	 * iceFrame to exist, which getAppFrame ensures.
	 */
	@Override
	public int getWindowCenterX()
	{
		int centerX = iceFrame.getX() + iceFrame.getWidth()/2;
		return centerX;
	}
	
	/**
	 * Same calculation vertically: y 0 and height 1012 give 506.
	 */
	@Override
	public int getWindowCenterY()
	{
		int centerY = iceFrame.getY() + iceFrame.getHeight()/2;
		return centerY;
	}
	
	/**
	 * Delegates only when a main panel exists.
	 */
	@Override
	public void clearAssests()
	{
		IceBoxMainPanel main = getMainPanel();
		if (main!=null)
			main.clearAssests();
	}

	public void closeIceBoxView()
	{
		if (mainPanel!=null)
			mainPanel.closeIceBoxView();
	}

	/**
	 * Looks up a display alias under data.<location>DatabaseAlias.<id>; with location x and id
	 * core the key is data.xDatabaseAlias.core. Without that key the id itself is returned.
	 */
	public static String getDatabaseAlias(String databaseId)
	{
		String key = "data."+DATABASE_LOC+"DatabaseAlias."+databaseId;
		if(MAINSTATE_RESOURCE_BUNDLE.containsKey(key))
			return MAINSTATE_RESOURCE_BUNDLE.getString(key);
		else
			return databaseId;
	}
	
	/**
	 * Restores a minimized frame to normal and brings it to the front before a dialog opens;
	 * getAppFrame creates the frame if needed, so the null check always passes.
	 */
	@Override
	protected void prepareForDialog()
	{
		if(getAppFrame() != null)
		{
			getAppFrame().setState(JFrame.NORMAL);
			getAppFrame().toFront();
		}
	}
	
	/**
	 * Returns null for an id that loadDatabaseLoaders has not put into the map.
	 */
	public static DBLoader getDBLoader(String databaseId)
	{
		return databaseLoaderMap.get(databaseId);
	}
	
	/**
	 * Instantiates the named class through the plugin class instantiator using its no-argument
	 * constructor. Each checked failure goes to IceExceptionHandler.handleCrash; if that returns,
	 * this method returns null. The loader is not stored in databaseLoaderMap.
	 */
	public static DBLoader createDBLoader(String databaseId, String dbLoaderClassName)
	{
		DBLoader loader = null;
		try
		{
			loader = (DBLoader)PluginManager.getIceClassInstantiator().forName(dbLoaderClassName).newInstance();
		}
		catch (InstantiationException e)
		{
			IceExceptionHandler.handleCrash("Fatal Error creating DBLoader", e);
		}
		catch (IllegalAccessException e)
		{
			IceExceptionHandler.handleCrash("Fatal Error creating DBLoader", e);
		}
		catch (ClassNotFoundException e)
		{
			IceExceptionHandler.handleCrash("Fatal Error creating DBLoader", e);
		}
		return loader;
	}
	
	
	/**
	 * Splits the id list on commas and trims each id; StringTokenizer skips empty tokens, so
	 * "a,,b" gives a and b. For each id the plugin database adapters are asked in order and the
	 * first non-null loader wins, otherwise the shared default loader is used. A repeated id is
	 * overwritten with the same choice, and ids already in the map from earlier calls stay.
	 */
	public static void loadDatabaseLoaders(String comaSeparatedDatabases)
	{
		StringTokenizer dbIds = new StringTokenizer(comaSeparatedDatabases, ",");
		while(dbIds.hasMoreTokens())
		{
			String dbId = dbIds.nextToken().trim();
			DBLoader dbLoader = null;
			
			for(IceDatabaseAdapter adapter : PluginManager.getDatabaseCustomizer().getIceDatabaseAdapters())
			{
				dbLoader = adapter.getDBLoaderForDatabase(dbId);
				if(dbLoader != null)
					break;
			}
			if(dbLoader == null)	
				dbLoader = defaultDBLoader;
			
			databaseLoaderMap.put(dbId,  dbLoader);
		}
	}
	
	/**
	 * Returns the live map, not a copy, so a caller's changes affect later getDBLoader lookups.
	 */
	public static HashMap<String, DBLoader> getDatabaseLoaderMap()
	{
		return databaseLoaderMap;
	}

	/**
	 * Replaces the whole map; loadDatabaseLoaders and getDBLoader use the new one afterwards.
	 */
	public static void setDatabaseLoaderMap(HashMap<String, DBLoader> databaseLoaderMap)
	{
		IceBoxApp.databaseLoaderMap = databaseLoaderMap;
	}
	
	/**
	 * Reads the install file line by line and returns the value of the first line whose key equals
	 * property, or internalProperty when the file is missing, unreadable or has no such line.
	 * Called from static initializers, so it relies on logger and CATALOG_INSTALL_PROPERTIES being
	 * initialized first.
	 */
	public static final String getCatalogLocation(String property, String internalProperty)
	{
		//Find and open the property file
		File installInfo = new File(FileUtilities.getUserRegistrationDirectory() + CATALOG_INSTALL_PROPERTIES);
		BufferedReader read = null;
		
		String value = null;
		
		if(installInfo.exists())
		{
			try
			{
				String line;
				read = new BufferedReader(new FileReader(installInfo));
				
				while((line = read.readLine()) != null)
				{
					// A line must split into exactly two parts: catalog.ResourceLocation=D:\data
					// matches, but a value containing another '=' gives three parts and an empty
					// value, as in key=, gives one, so both are skipped. Keys and values are not
					// trimmed, so key = value will not match.
					String[] string = line.split("=");
					
					if(string.length == 2)
					{
						String tempProperty = string[0];
						String tempValue = string[1];
						
						if(tempProperty.equals(property))
						{
							//Found the property we need
							value = tempValue;
							// The first matching line wins; later duplicates are not read.
							break;
						}					
					}
				}
			}
			catch (IOException e)
			{
				// A read error is logged and the method returns internalProperty.
				logger.error("Problem Reading File \"" + installInfo + "\"", e);	
			}
			finally
			{
				// Once opened, the reader is closed on every path; a failure while closing is only
				// logged.
				try
				{
					if(read != null)
						read.close();
				}
				catch (IOException e)
				{
					logger.error("Problem Closing File \"" + installInfo + "\"", e);	
				}
			}
		}
				
		return value == null ? internalProperty : value;
	}

	/**
	 * 
	 * @return true if Java Centers are visible
	 *         false otherwise
	 */
	public static boolean displayJavaCenters()
	{
		// only show java centers when LANMEREX products are also able to be displayed.
		return displayLanmerex() && DISPLAY_JAVA_CENTERS && IceBoxConfiguration.isJavaCenterView();
	}
	
	/**
	 * Flag only, with no view check, unlike most catalog checks here; the millwork and SimoIMT
	 * checks below work the same way.
	 */
	public static boolean displayGDC()
	{
		return DISPLAY_GDC;
	}
	
	public static boolean displayMillwork()
	{
		return DISPLAY_MILLWORK;
	}

	public static boolean displaySimoIMT()
	{
		return DISPLAY_SIMO_IMT;
	}

	
	/**
	 * 
	 * @return true if LANMEREX catalog is visible
	 *         false otherwise
	 */
	public static boolean displayLanmerex()
	{
		// Both the bundle flag and the configured view must allow it; displayJavaCenters builds on
		// this result.
		return DISPLAY_LANMEREX_PRODUCTS && IceBoxConfiguration.isLanmerexView();
	}
	
	/**
	 *isLANMEREXVisible - Whether or not the LANMEREX catalog is visible
	 *
	 *
	 * @return boolean 
	 */
	public static boolean isLANMEREXVisible()
	{
		return displayLanmerex( );
	}

	/**
	 * 
	 * @return true if 3Form catalog is visible
	 *         false otherwise
	 */
	public static boolean displayThreeForm()
	{
		// Same pattern: bundle flag and configured view together.
		return DISPLAY_THREE_FORM && IceBoxConfiguration.is3FormView();
	}
	
	/**
	 *is3FormVisible - Whether or not the 3Form catalog is visible
	 *
	 *
	 * @return boolean 
	 */
	public static boolean is3FormVisible()
	{
		return displayThreeForm( );
	}

	/**
	 * One of several checks that require the bundle flag plus the public catalog view.
	 */
	public static boolean displayHON()
	{
		return DISPLAY_HON && IceBoxConfiguration.isPublicCatalogView();
	}

	public static boolean displayGBL()
	{
		return DISPLAY_GBL && IceBoxConfiguration.isPublicCatalogView();
	}

	public static boolean displayPLC()
	{
		return DISPLAY_PLC && IceBoxConfiguration.isPublicCatalogView();
	}

	public static boolean displayOFS()
	{
		return DISPLAY_OFS && IceBoxConfiguration.isPublicCatalogView();
	}

	public static boolean displayJON()
	{
		return DISPLAY_JON && IceBoxConfiguration.isPublicCatalogView();
	}
	
	/**
	 * Flag only; no view is consulted.
	 */
	public static boolean displayELC()
	{
		return DISPLAY_ELC;
	}
	
	public static boolean displayCNX()
	{
		return DISPLAY_CNX;
	}
	
	public static boolean displayPanduit()
	{
		return DISPLAY_PANDUIT && IceBoxConfiguration.isPanduitView();
	}

	public static boolean displayGenericDataCenter()
	{
		return DISPLAY_GENERIC_DATA_CENTER && IceBoxConfiguration.isDataCenterView();
	}

	public static boolean displayIcube()
	{
		return DISPLAY_ICUBE && IceBoxConfiguration.isIcubeView();
	}
	
	public static boolean displayIzzy()
	{
		return DISPLAY_IZZY && IceBoxConfiguration.isPublicCatalogView();
	}

	public static boolean displayICD()
	{
		return DISPLAY_ICD && IceBoxConfiguration.isICDView();
	}


	/**
	 * Off whenever DISPLAY_SAT is set, even if its own flag and view allow it: both flags true
	 * with the view true still gives false.
	 */
	public static boolean displaySMI()
	{
		return DISPLAY_SMI_PRODUCTS && IceBoxConfiguration.isSMIView() && (!DISPLAY_SAT);
	}

	public static boolean displaySAT()
	{
		return DISPLAY_SAT;
	}
	/**
	 *isSMIVisible - Whether or not the SMI catalog is visible
	 *
	 *
	 * @return boolean 
	 */
	public static boolean isSMIVisible()
	{
		return displaySMI( );
	}
	
	public static boolean displayOneQuote()
	{
		return DISPLAY_ONE_QUOTE;
	}
	
	public static boolean isCurrencyToggleButtonDiabled()
	{
		return DISABLE_CURRENCY_BUTTON;
	}
	
	/**
	 * Adds only when not already present, judged by the listener's equals; adding the same
	 * listener twice leaves one entry.
	 */
	public static void addWindowStateListenr(IceWindowStateListener listener)
	{
		if(!windowStateListeners.contains(listener))
			windowStateListeners.add(listener);
	}

	/**
	 * Returns false when the listener was not registered.
	 */
	public static boolean removeWindowStateListener(IceWindowStateListener listener)
	{
		return windowStateListeners.remove(listener);
	}

	/**
	 * Notifies each listener in registration order on the calling thread.
	 */
	public static void fireWindowStateEvents(ComponentEvent event)
	{
		for (IceWindowStateListener listener : windowStateListeners)
		{
			listener.updateState(event);
		}
	}
	
	/**
	 * True only when the main panel, its 3D renderer and the renderer's 3D panel all exist; the
	 * checks short-circuit, so a missing link returns false instead of throwing.
	 */
	public static boolean is3DOpen()
	{
		boolean toReturn = false;
		
		if(	getMainPanel()!=null &&
			getMainPanel().getRender3D()!=null &&
			getMainPanel().getRender3D().getIce3dPanel()!=null
			)
			toReturn = true;
		
		return toReturn;
	}
	/**
	 *isSATVisible - Whether or not the SAT catalog is visible
	 *
	 *
	 * @return boolean 
	 */
	public static boolean isSATVisible()
	{
		return displaySAT( );
	}
	
	/**
	 * Fixed identifier returned to the window-properties framework for the main window.
	 */
	public String getConfigurableKey()
	{
		return "mainWindow";
	}
	
	/**
	 * Captures four divider positions of the 2D panel and its product palette as decimal strings,
	 * so 225 becomes "225"; applyCustomProperties reads the same four keys back. Requires the main
	 * panel to exist.
	 */
	public HashMap<String, String> getCustomProperties()
	{
		HashMap<String, String> properties = new HashMap<String, String>();
		
		Ice2dPanel panel = getMainPanel().getPanel2D();
		Ice2dProductPalette palette = panel.getIce2dProductPalette();
		
		properties.put("paletteDividerLocation", palette.getToolSplitDividerLocation() + "");
		properties.put("paletteLastDividerLocation", palette.getToolSplitLastDividerLocation() + "");
		properties.put("mainDividerLocation", panel.getWorkSplitDividerLocation() + "");
		properties.put("mainLastDividerLocation", panel.getWorkSplitLastDividerLocation() + "");
		
		return properties;
	}

	public Window getWindow()
	{
		return getAppFrame();
	}

	/**
	 * Restores the positions, using 225 for the palette dividers and 250 for the main dividers
	 * when a key is missing; a non-numeric stored value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void applyCustomProperties(Properties p)
	{
		int paletteDivider = Integer.parseInt(p.getProperty("paletteDividerLocation", "225"));
		int paletteLastDivider = Integer.parseInt(p.getProperty("paletteLastDividerLocation", "225"));
		int mainDivider = Integer.parseInt(p.getProperty("mainDividerLocation", "250"));
		int mainLastDivider = Integer.parseInt(p.getProperty("mainLastDividerLocation", "250"));
		
		Ice2dPanel panel = getMainPanel().getPanel2D();
		Ice2dProductPalette palette = panel.getIce2dProductPalette();
		
		palette.setToolSplitDividerLocation(paletteDivider);
		palette.setToolSplitLastDividerLocation(paletteLastDivider);
		panel.setWorkSplitDividerLocation(mainDivider);
		panel.setWorkSplitLastDividerLocation(mainLastDivider);
	}

	public String getPropertyFileLocation()
	{
		return WINDOW_PROPERTIES_LOCATION;
	}
	
	/**
	 * Fills the screen width and all but TASKBAR_SIZE pixels of the height from the top-left
	 * corner: a 1920 by 1080 screen gives a 1920 by 1012 window at 0,0.
	 */
	public void applyDefaultProperties(Window w)
	{
		w.setSize(screenSize.width, screenSize.height - TASKBAR_SIZE);
		w.setLocation(0, 0);
	}
	
	/**
	 * Returns the static main panel, which is null before init.
	 */
	@Override
	public AppView getAppView()
	{
		return mainPanel;
	}

	/**
	 * Delegates to ProductPaletteUtilities.
	 */
	public static String getProductPaletteRoot()
	{
		return ProductPaletteUtilities.getProductPaletteRoot();
	}
}
