/*
 * Acts as the abstract base for the application's top-level apps and as the process-wide store of
 * the settings they share. Class initialization reads the main and debug resource bundles into
 * public static flags and registers environment settings in the "ICE" namespace, which later calls
 * such as startUp read back through IceEnvironment. Each constructed app joins the static iceApps
 * list, and static lookups such as getAAppFrame, getCurrentSolution and isCadRunning walk that
 * list in registration order. The constructor runs start-up in a fixed order: runtime properties
 * into System properties, then optional startUp, subclass init, auto-save and finally hardware
 * logging. As a PropertyChangedListener, each instance copies user-preference changes into the
 * static flags and passes them on to the 3D view, the undo manager and other subsystems.
 */
package net.lanmerex;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.vr.stages.VRStage;
import com.dalmedex.icebox.icecore.environment.BaseNameSpace;
import com.dalmedex.icebox.icecore.environment.Environment;
import com.dalmedex.icebox.icecore.environment.EnvironmentNameSpace;
import com.dalmedex.icebox.icecore.environment.settings.IceEnvironmentSetting;
import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryInitialization;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lanmerex.appviews.AppView;
import net.dalmedex.icebox.socket.server.SocketServer;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.IceBoxUncaughtExceptionHandler;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.log.reporter.LogReporter;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icecad.cadtree.AcadHelper;
import net.lanmerex.icecad.cadtree.ICadHub;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.filehandling.AutoSave;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.CatalogManager;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.snapping.SnappingRule;
import net.lanmerex.icelib.ui.userpreferences.IceBooleanProperty;
import net.lanmerex.icelib.ui.userpreferences.IceFloatProperty;
import net.lanmerex.icelib.ui.userpreferences.IceIntegerProperty;
import net.lanmerex.icelib.ui.userpreferences.IceOptionProperty;
import net.lanmerex.icelib.ui.userpreferences.IceProperty;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.warnings.underwood.service.ReviewBoardUtilities;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.SessionTimers;
import net.dalmedex.common.io.NativeBufferFactory;
import net.dalmedex.common.utilities.IceVersion;
import net.dalmedex.icebox.ui.IceUIController;
import net.dalmedex.icebox.ui.splash.SplashScreen;
import net.dalmedex.icebox.utilities.ExitProcess;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.FolderZipper;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorFactory;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileUtilities;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.module.IceBoxMainPanelCustomizer;
import net.dalmedex.icecore.plugin.systemInterfaces.IceBoxAppAdapter;
import net.dalmedex.icecore.versioncontrol.ICEFileOpenState;
import net.dalmedex.icecore.versioncontrol.VersionControlUtilities;
import net.dalmedex.pubsub.BroadcastException;
import net.dalmedex.xith.MemorySensitiveGroup;

import org.apache.log4j.Logger;

/**
 * Subclasses supply the frame, main window, solution and view through the abstract methods. The
 * static helpers reach subclasses only through those methods and choose among registered apps with
 * instanceof or exact-class checks. getWindowCenterX and getWindowCenterY satisfy
 * StatusDisplayable.
 */
public abstract class IceApp extends LoadConstants implements PropertyChangedListener, StatusDisplayable {
	private static Logger logger = Logger.getLogger(IceApp.class);

	//Static initializer for display
	static {
		// Static blocks and field initializers run in textual order, so this runs before any other
		// class setup. With the cache turned off, ImageIO keeps stream data in memory instead of
		// writing temporary cache files.
		ImageIO.setUseCache(false);
	}

	public static String releaseDate = "200317-1407";
	public static IceVersion iceVersion = new IceVersion("3.28.0.57");
	/**
	 * Built from the text "20" followed by the first two characters of releaseDate. A releaseDate
	 * shorter than two characters would make substring throw and class initialization fail.
	 */
	public static String CURRENT_YEAR_BUILT = "20" + releaseDate.substring(0, 2);

	public static Dimension screenSize;
	/**
	 * Read with ResourceBundle.getString directly rather than getPropertyValue, so a missing
	 * Load.mainState key throws MissingResourceException and the class cannot initialize. The
	 * value read here is the name of the bundle loaded on the next line.
	 */
	public static final String mainState = LOAD_RESOURCE_BUNDLE.getString("Load.mainState");
	public static final ResourceBundle MAINSTATE_RESOURCE_BUNDLE = ResourceBundle.getBundle(mainState);
	/**
	 * Like mainState, the bundle name comes from LOAD_RESOURCE_BUNDLE without a fallback. The flag
	 * fields further down that read DEBUG_RESOURCE_BUNDLE depend on this line running first, which
	 * textual order guarantees.
	 */
	public static final ResourceBundle DEBUG_RESOURCE_BUNDLE = ResourceBundle.getBundle(LOAD_RESOURCE_BUNDLE.getString("Load.debugState"));

	/**
	 * Created in the static block below. ICE_NAME_SPACE receives every setting registered by that
	 * block and by the register helpers; buildTestEnvironmentNameSpace adds further namespaces to
	 * this same environment.
	 */
	private static Environment iceEnvironment;
	private static EnvironmentNameSpace ICE_NAME_SPACE;

	//PROPERTIES
	public static boolean NEW_FINISH_ENABLED;
	/**
	 * Most flags from here on get their real values in the static block below. Any initializer
	 * written on the field is replaced there, so change defaults in the block's getPropertyValue
	 * calls, not here.
	 */
	public static boolean DISPLAY_ELECTRICAL_INTENT;
	public static boolean IS_DEMO_ON;
	public static boolean displayShutDownMessage = false;
	public static boolean displayDebugMenu = false;
	public static boolean displaySelectionEnhancement = false;
	public static boolean runRemoteComposite = false;
	public static boolean REMOTE_COMPOSITE_SERVER;
	public static String REMOTE_COMPOSITE_SERVER_NAME;
	/**
	 * This initializer and the port's are overwritten by the static block, which rereads both from
	 * the debug bundle with the same defaults. resetExperienceInfo restores them the same way
	 * after they are changed at runtime.
	 */
	public static String REMOTE_COMPOSITE_IP = "127.0.0.1";
	public static int REMOTE_COMPOSITE_PORT = 23546;
	/**
	 * Set to 0 again in the static block and by resetExperienceInfo, so a value assigned at
	 * runtime lasts until the next reset.
	 */
	public static int EXPERIENCE_CODE = 0;
	public static String LAYOUT_ID = null;
	public static float unigineGlassTransparency = .2f;
	public static float unigineGlassRed = .5f;
	public static float unigineGlassGreen = .5f;
	public static float unigineGlassBlue = .5f;
	public static boolean allowSuperShapes = false;
	public static boolean demosAndShows = false;
	public static boolean showUserLightsin3D = false;
	public static boolean showStageCenters = false;

	/**
	 * Defaults to an empty string rather than null when the debug key is missing, and the port
	 * beside it defaults to 61221.
	 */
	public static String centralizedTelemetryPlayerAddressString;
	public static int centralizedTelemetryPlayerPort;

	public static String defaultTrackingAreas;

	public static boolean icereality_launchOnStart;
	public static boolean icereality_autoreconnect_enabled;
	public static int icereality_autoreconnect_reconnectEveryXMinutes;
	public static boolean icereality_automate_actions_enabled;
	public static int icereality_automate_actions_executeEveryXSeconds;

	public static String AVATAR_COLORS;


	public static boolean SHOW_EXPIRY_WARNINGS;
	public static boolean SHOW_WARNING_SYSTEM_ERROR_MESSAGE;
	public static boolean TEST_BITS;
	public static boolean MEMORY_DEBUG;
	public static boolean IS_NOT_FOR_PRICING;

	//System specific true/false
	public static final boolean WIN_REG_NATIVE_DEBUG;
	public static boolean USE_IMAGE_CACHE;
	public static boolean CAD_GRABS_FOCUS;
	public static boolean MERGE_TOUCHING_ILINES;
	public static boolean DISABLE_FAST_LOAD;
	public static boolean ENABLE_ANGLED_GLASS_WALL;

	public static boolean SHOW_LIMITED_AVAILABILITY_ITEM;

	public static boolean SPLASH_SCREEN_ON;
	public static boolean SOUND;

	//2D Info
	public static boolean SHOW_2D_TOOPTIP;
	/**
	 * Blank final, so the static block must assign it exactly once. Like every flag read with the
	 * two-argument getPropertyValue, it becomes false when its key is missing, because
	 * Boolean.valueOf turns the "!key!" placeholder into false.
	 */
	public static final boolean SWITCH_2D_PANELS;
	public static boolean ANTIALIAS_2D;

	public static boolean SNAP_BASELINE_RECEPTACLES;
	public static boolean SNAP_BELTLINE_RECEPTACLES;

	//LOGGED TIMER DEBUG OPTIONS
	public static boolean IS_AE_WINDOW_STATE_LISTENER;
	public static boolean SERIALIZE_CAP_PARTS;
	public static boolean SUPPRESS_RELEASE_OUTPUT;

	public static final boolean PANEL_SNAP_LOW_PRIORITY;
	public static boolean SHOW_CODE_CREATED_TYPICALS;
	public static boolean COMPARENODE_UNIFIED_COMPARE;


	/**
	 * Blank finals read with the two-argument lookup, so a missing key yields the text
	 * "!debug.sapTextureFolder!" (or the file key in the same form) rather than null.
	 */
	public static final String SAP_TEXTURE_FOLDER;
	public static final String SAP_TEXTURE_FILE;

	/**
	 * CONFIRM_ON_NEW, TIME_STAMP_BACKUPS and CONFIRM_ON_EXIT are not read in the static block.
	 * They stay false until propertyChanged receives the matching preference event.
	 */
	public static boolean CONFIRM_ON_NEW;
	public static boolean TIME_STAMP_BACKUPS;
	public static boolean CONFIRM_ON_EXIT;
	public static boolean SHOW_ICD_PARAMETRIC_WKS;
	public static boolean USE_OPTIMIZED_DXF_PARSER;
	/**
	 * Written by propertyChanged. turnNativeBorder reads the stored preference directly instead of
	 * this field.
	 */
	public static boolean TURN_ON_NATIVE_BORDERS;

	//Test Framework Info
	public static String FRAMEWORK_RUNNER_CONFIG;
	/**
	 * The test-framework strings are trimmed when read and default to an empty string, so callers
	 * get "" rather than null when a key is missing.
	 */
	public static String FRAMEWORK_TESTSNOTREADY;
	public static boolean FRAMEWORK_DEBUG_TIME;
	public static String FRAMEWORK_DATABASE_HOST;
	public static String FRAMEWORK_DATABASE_NAME;

	public static String FRAMEWORK_DATABASE_URL;
	public static String FRAMEWORK_DATABASE_DRIVER;
	public static String FRAMEWORK_DATABASE_USERNAME;
	public static String FRAMEWORK_DATABASE_PASSWORD;

	//360 Video Options
	public static float VIDEO_SPHERE_ROTATION_X;
	public static float VIDEO_SPHERE_ROTATION_Y;
	public static float VIDEO_SPHERE_ROTATION_Z;
	public static boolean LAUNCH_SAMURAI_AUTOMATICALLY;
	public static final String SAMURAI_ARGUMENTS;

	/**
	 * Parsed in the static block from logreporter.httpsotimeout, with 15000 as the default.
	 */
	public static int LOG_REPORT_HTTP_TIMEOUT;

	/**
	 * Both chaperone values are reread from the debug bundle in the static block, with defaults
	 * equal to these initializers.
	 */
	public static float CHAPERONE_DISTANCE = 0.75f;
	public static float CHAPERONE_VELOCITY_THRESHOLD = 1.5f;

	//CAD Menu Items
	public static boolean USE_LEGACY_ICECAD_SAVE;

	//3D Settings (RDP)
	public static int NUM_OF_SAMPLES = 4;
	/**
	 * These 3D values hold until propertyChanged receives the matching preference. For example,
	 * NUM_OF_SAMPLES stays 4 until an Antialiasing_Samples event parses a new count.
	 */
	public static boolean DRAW_EXTRA_NODES = true;
	public static boolean LOW_RES_TEXTURES = false;
	public static boolean SHOW_FLOOR = true;
	public static float CAMERA_HEIGHT_LIMIT = 2.0f;
	public static boolean REFLECTIONS = false;
	public static boolean USE_AUTO_LOD = false;
	public static boolean SHUTOFF3D = true;

	//PRICING CONSTANTS
	public static final float LANMEREX_GSA_OFF_SCHEDULE_PARTNER_MARKUP = 16f;
	public static final float LANMEREX_GSA_RCS_DISCOUNT_THRESHOLD = 50000f;
	public static final float LANMEREX_GSA_RCS_DISCOUNT_BELOW_THRESHOLD_ORIGINAL = 1.27f;
	public static final float LANMEREX_GSA_RCS_DISCOUNT_BELOW_THRESHOLD = 1.26f;
	public static final float LANMEREX_GSA_RCS_DISCOUNT_ABOVE_THRESHOLD_ORIGINAL = 14.37f;
	public static final float LANMEREX_GSA_RCS_DISCOUNT_ABOVE_THRESHOLD = 14.36f;

	public static final float LANMEREX_POWER_GSA_RCS_DISCOUNT_THRESHOLD_1 = 20000f;
	public static final float LANMEREX_POWER_GSA_RCS_DISCOUNT_THRESHOLD_2 = 50000f;
	public static final float LANMEREX_POWER_GSA_RCS_DISCOUNT_1_ORIGINAL = 1.27f;
	public static final float LANMEREX_POWER_GSA_RCS_DISCOUNT_1 = 1.26f;
	public static final float LANMEREX_POWER_GSA_RCS_DISCOUNT_2 = 3.27f;
	public static final float LANMEREX_POWER_GSA_RCS_DISCOUNT_3 = 9.32f;

	/**
	 * Marked volatile, so a value written by propertyChanged on one thread is visible to reads on
	 * other threads without extra locking.
	 */
	public static volatile boolean IMAGELESS_QUOTE = false;

	public static final int LEFT_ALIGNMENT = 0;
	public static final int CENTER_ALIGNMENT = 1;
	public static final int RIGHT_ALIGNMENT = 2;
	public static final int MIDDLE_ALIGNMENT = 4;


	/**
	 * A relative path, resolved against the process working directory when the constructor opens
	 * it.
	 */
	public static final String RUNTIME_PROPERTIES = "Property_Files/runtime.properties";
	public static final String MEMORY = "memory";
	public static final String MEMORY_CAD = "memoryCAD";
	public static final String CATALOG = "catalog";
	public static final int DEFAULT_UNDO_STACK_SIZE = 1;

	public static final boolean DEBUG_GENERAL_SNAPSET = false;
	public static boolean ZIPPER_DEBUG = false;
	public static boolean REPLACE_ANCIENT_ALUMINUM_ON_LOAD = true;
	public static boolean ENABLE_EXTENDED_TRACK = false;
	public static boolean TEXTURE_DEBUG = false;
	public static boolean ATTRIBUTE_EXPLORER_DEBUG = false;
	public static boolean ASE_DEBUG = false;
	public static boolean ANIMATION_FRAMES_DEBUG = false;
	public static boolean MISSING_3D_ASSET_DEBUG = false;
	public static boolean DEBUG_SUPPORTS = false;
	public static boolean QUOTE_DEBUG = false;
	public static boolean DRAW_ASSET_CONTEXT = false;
	public static boolean AUTOFIX_ILINE_LENGTH = true;
	/**
	 * Field initializers run in textual order, so this and the following bundle reads execute
	 * before the static block below. The comparison ignores case, so the flag is false only when
	 * Load.mainState equals Property_Files.development.
	 */
	public static boolean IS_RELEASE_VERSION = !getPropertyValue(LOAD_RESOURCE_BUNDLE, "Load.mainState").equalsIgnoreCase("Property_Files.development");
	/**
	 * Two-argument lookup: a missing key gives "!debug.deleteLogOnExit!", which Boolean.valueOf
	 * turns into false. The same holds for the warning and cutout flags below.
	 */
	public static boolean DELETE_LOG_ON_EXIT = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.deleteLogOnExit"));
	public static boolean SHOW_EXPIRED_ATTRIBUTES = false;
	public static boolean SHOW_WARNING_108 = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showWarning108"));
	public static boolean SHOW_WARNING_131 = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showWarning131"));
	public static boolean SHOW_WARNING_MANUFACTURING = false;
	public static boolean DRAW_CAD_ELECTRICAL_CUTOUTS = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.drawCADElectricalCutouts"));
	public static boolean CAD_SINGLE_DICTIONARY = false;
	public static boolean PROPERTIES_DEFAULTS_OVERRIDE = true;
	/**
	 * Created during class initialization so that getDocumentBuilderFactory has a factory to
	 * return if a later newInstance call throws an Error.
	 */
	private static DocumentBuilderFactory safteyInstance = DocumentBuilderFactory.newInstance();


	/**
	 * Returned by getCurrentSolution(true) only when no registered app has a solution; set through
	 * setTestSolution.
	 */
	private static Solution testSolution;

	/**
	 * Created with the JVM system properties as defaults, so getProperty falls back to them.
	 * keys(), as used in the constructor, enumerates only the entries loaded from
	 * runtime.properties. AuthorizationProxy receives this object in startUp.
	 */
	public static Properties systemProp = new Properties(System.getProperties());
	private static boolean cadStartedOnce = false;
	public static boolean AUTO_ADD_COMPONENTS_TOGGLE = true;
	public static boolean AUTO_MOVE_COMPONENTS_TOGGLE = true;

	public static boolean SMOOTH_WIRE_CORNERS = false;

	//On for production, off when debugging stack traces
	private static final String DEBUG_CATCH_ALL_UNCAUGHT_EXCEPTIONS_PROPERTY = "debug.CatchAllUncaughtExceptions";
	/**
	 * Uses "true" as the fallback, so a missing key keeps the catch-all handler on;
	 * setDefaultUncaughtExceptionHandler acts on this value.
	 */
	public static boolean CATCH_ALL_UNCAUGHT_EXCEPTIONS = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, DEBUG_CATCH_ALL_UNCAUGHT_EXCEPTIONS_PROPERTY, "true"));

	public static boolean SHOW_ALL_RECOVERABLE_ERRORS = true;
	public static boolean TURN_ON_ONE_ICE = false;
	public static String ICE_SUPPORT_PHONE = "1-800-555-0100";


	static {

		// The environment is built before any setting is read. The register helpers and
		// IceEnvironment.getSetting in startUp rely on ICE_NAME_SPACE being registered under the
		// name "ICE".
		iceEnvironment = new Environment("ICE Environment");
		// Publishes the environment as the shared instance that IceEnvironment.getSetting looks
		// up, such as the splash directory read in startUp.
		IceEnvironment.setInstance(iceEnvironment);
		ICE_NAME_SPACE = new BaseNameSpace("ICE");
		iceEnvironment.registerNameSpace(ICE_NAME_SPACE);
		// Namespaces that plugins create are registered in this same environment, alongside "ICE".
		PluginManager.setNameSpaceBuilder(iceEnvironment::registerNameSpace);

		// The helpers read MAINSTATE_RESOURCE_BUNDLE, which is already set because its initializer
		// appears earlier in the class. They must run after ICE_NAME_SPACE is registered.
		registerPluginSettings(ICE_NAME_SPACE);
		registerSplashManufacturerSettings(ICE_NAME_SPACE);
		registerDatabases(ICE_NAME_SPACE);
		registerCatalogNames(ICE_NAME_SPACE);
		registerProductPaletteSettings(ICE_NAME_SPACE);

		IceEnvironmentSetting displayCustomCopyMenu = IceEnvironmentSetting
				.createDefault(Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.showCustomLibraryCopyMenu", "false")));
		ICE_NAME_SPACE.registerSetting("display.showCustomLibraryCopyMenu", displayCustomCopyMenu);

		IceEnvironmentSetting newFinishEnabled = IceEnvironmentSetting.createDefault(Boolean
				.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "use.newFinishes", "false")));
		ICE_NAME_SPACE.registerSetting("use.newFinishes", newFinishEnabled);

		// Any value other than a case-insensitive "true", including the "!collapse.Attributes!"
		// placeholder for a missing key, registers false.
		IceEnvironmentSetting collapseAttributes = IceEnvironmentSetting.createDefault(Boolean
				.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "collapse.Attributes").equalsIgnoreCase("true") ? "true" : "false"));
		ICE_NAME_SPACE.registerSetting("collapse.Attributes", collapseAttributes);

		// A null default lets a missing key be told apart from an empty value. The setting is
		// registered only when the value is present and not blank, so readers must cope with it
		// being absent.
		String catalogSimpleData = IceApp.getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "catalog.simpleData", null);

		if(catalogSimpleData != null && !catalogSimpleData.trim().isEmpty()) {
			ICE_NAME_SPACE.registerSetting("catalog.simpleData", IceEnvironmentSetting.createDefault(catalogSimpleData));
		}

		String titleBlocks = IceApp.getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "output.titleBlockFiles");
		if(titleBlocks != null && !titleBlocks.trim().isEmpty()) {
			ICE_NAME_SPACE.registerSetting("output.titleBlockFiles", IceEnvironmentSetting.createDefault(titleBlocks));
		}

		// Reads the same key and default as the use.newFinishes setting registered above, so the
		// static flag and the environment setting start out equal.
		NEW_FINISH_ENABLED = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "use.newFinishes", "false"));
		DISPLAY_ELECTRICAL_INTENT = Boolean.valueOf(IceApp.getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "display.ElectricalIntent"));
		IS_DEMO_ON = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "load.isDemoOn"));
		displayShutDownMessage = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.displayWrongShutDownMessage"));
		displayDebugMenu = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.displayDebugMenu"));
		displaySelectionEnhancement = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.displaySelectionEnhancement"));
		runRemoteComposite = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.runRemoteComposite", "false"));
		REMOTE_COMPOSITE_SERVER = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.remoteCompositeServer", "false"));
		REMOTE_COMPOSITE_SERVER_NAME = getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.remoteCompositeServerName", "UNIGINE");
		REMOTE_COMPOSITE_IP = getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.remoteCompositeIp", "127.0.0.1");
		// Parsed with Integer.valueOf, so a non-numeric value in the bundle throws
		// NumberFormatException and the class fails to initialize. The same applies to every
		// Integer.valueOf and Float.valueOf read in this block.
		REMOTE_COMPOSITE_PORT = Integer.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.remoteCompositePort", "23546"));
		EXPERIENCE_CODE = 0;
		unigineGlassTransparency = Float.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.unigineGlassTransparency", "0.2"));
		unigineGlassRed = Float.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.unigineGlassRed", "0.5"));
		unigineGlassGreen = Float.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.unigineGlassGreen", "0.5"));
		unigineGlassBlue = Float.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.unigineGlassBlue", "0.5"));
		allowSuperShapes = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.superShapes", "false"));
		demosAndShows = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.demosAndShows", "false"));
		showUserLightsin3D = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showUserLightsin3D", "false"));
		showStageCenters = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showStageCenters", "false"));
		centralizedTelemetryPlayerAddressString = getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.centralizedTelemetryPlayerAddress", "");
		centralizedTelemetryPlayerPort = Integer.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.centralizedTelemetryPlayerPort", "61221"));
		defaultTrackingAreas = getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.defaultTrackingAreas", "");
		icereality_launchOnStart = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.icereality.launchOnStart", "false"));
		icereality_autoreconnect_enabled = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.icereality.autoReconnect.enabled", "false"));
		// The reconnect interval defaults to 5 and the automated-action interval to 30, in the
		// units their key names state.
		icereality_autoreconnect_reconnectEveryXMinutes = Integer
				.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.icereality.autoReconnect.reconnectEveryXMinutes", "5"));
		icereality_automate_actions_enabled = Boolean
				.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.icereality.automateActions.enabled", "false"));
		icereality_automate_actions_executeEveryXSeconds = Integer
				.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.icereality.automateActions.executeEveryXSeconds", "30"));
		AVATAR_COLORS = getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.avatarColors", "");
		SHOW_EXPIRY_WARNINGS = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showExpiryWarnings"));
		SHOW_WARNING_SYSTEM_ERROR_MESSAGE = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.displayWarningSystemErrorMessage"));
		TEST_BITS = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.testBits"));
		MEMORY_DEBUG = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.memorydebug"));
		IS_NOT_FOR_PRICING = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.isnotforpricing"));
		// Assigns one of the blank finals. Each of them must be assigned exactly once in this
		// block, or the class does not compile.
		WIN_REG_NATIVE_DEBUG = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.winRegNativeDebug"));
		USE_IMAGE_CACHE = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.useImageCache", "false"));
		CAD_GRABS_FOCUS = Boolean.valueOf(IceApp.getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "icecad.grabsFocus"));
		MERGE_TOUCHING_ILINES = Boolean.valueOf(IceApp.getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "merge.touchingILines"));
		DISABLE_FAST_LOAD = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.disableFastLoad"));
		ENABLE_ANGLED_GLASS_WALL = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.enableAngledGlassWall"));

		SHOW_LIMITED_AVAILABILITY_ITEM = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showLimitedAvailabilityItem"));

		SPLASH_SCREEN_ON = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "load.splashscreen"));
		SOUND = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "load.sound"));
		SHOW_2D_TOOPTIP = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.show2DToolTip"));
		SWITCH_2D_PANELS = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showNewPanel"));
		ANTIALIAS_2D = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.antialias2D"));
		SNAP_BASELINE_RECEPTACLES = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.snapBaseLineReceptacles"));
		SNAP_BELTLINE_RECEPTACLES = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.snapBeltLineReceptacles"));

		IS_AE_WINDOW_STATE_LISTENER = Boolean.valueOf(IceApp.getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.isAEWindowStateListener"));
		SERIALIZE_CAP_PARTS = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.serializeCapParts"));
		SUPPRESS_RELEASE_OUTPUT = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.suppressReleaseOutput"));

		PANEL_SNAP_LOW_PRIORITY = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.panelSnapLowPriority"));
		SHOW_CODE_CREATED_TYPICALS = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showCodeCreatedTypicals"));
		COMPARENODE_UNIFIED_COMPARE = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.compareNodeUnifiedCompare"));

		// The SAP texture paths use the two-argument lookup, so a missing key leaves the bracketed
		// placeholder text rather than null.
		SAP_TEXTURE_FOLDER = getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.sapTextureFolder");
		SAP_TEXTURE_FILE = getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.sapTextureFile");

		SHOW_ICD_PARAMETRIC_WKS = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.showParametricWorksurfaces", "false"));

		USE_OPTIMIZED_DXF_PARSER = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "tools.OptimizedDxfParser", "false"));
		// Trimmed at read time, so values with stray spaces in the properties file still match
		// when compared later.
		FRAMEWORK_RUNNER_CONFIG = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "framework.runnerConfig", "").trim();
		FRAMEWORK_TESTSNOTREADY = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "framework.notReady", "").trim();
		FRAMEWORK_DEBUG_TIME = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "framework.timeDebug", "false"));
		FRAMEWORK_DATABASE_HOST = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "framework.databaseHost", "").trim();
		FRAMEWORK_DATABASE_NAME = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "framework.databaseName", "").trim();
		FRAMEWORK_DATABASE_URL = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "framework.extDatabaseURL", "").trim();
		FRAMEWORK_DATABASE_DRIVER = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "framework.extDatabaseDriver", "").trim();
		FRAMEWORK_DATABASE_USERNAME = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "framework.extDatabaseUsername", "").trim();
		FRAMEWORK_DATABASE_PASSWORD = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "framework.extDatabasePassword", "").trim();

		VIDEO_SPHERE_ROTATION_X = Float.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.videoSphereRotationX", "0"));
		VIDEO_SPHERE_ROTATION_Y = Float.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.videoSphereRotationY", "0"));
		VIDEO_SPHERE_ROTATION_Z = Float.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.videoSphereRotationZ", "0"));
		// Unlike most flags in this block, this one defaults to true when debug.launchIceReality
		// is missing.
		LAUNCH_SAMURAI_AUTOMATICALLY = Boolean.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.launchIceReality", "true"));
		SAMURAI_ARGUMENTS = getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.iceRealityArguments", "");

		LOG_REPORT_HTTP_TIMEOUT = Integer.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "logreporter.httpsotimeout", "15000"));

		CHAPERONE_DISTANCE = Float.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.chaperoneDistance", "0.75"));
		CHAPERONE_VELOCITY_THRESHOLD = Float.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.chaperoneVelocity", "1.5"));
	}

	/**
	 * These run after the static block because they follow it in the source.
	 * IceUIController.getPropertyStringByName is passed a second argument for each name.
	 */
	public static final String ICEBOX_TITLE = IceUIController.getPropertyStringByName("ICEBOX_TITLE", "ICEbox");

	public static final String ICECAD_TITLE = IceUIController.getPropertyStringByName("ICECAD_TITLE", "");

	public static final String ICE_BRAND_LOCATION = IceUIController.getPropertyStringByName("ICE_BRAND_LOCATION", "");
	/**
	 * Example: a location of "X" gives "X " followed by the version string; an empty location
	 * gives the version string alone. It needs ICE_BRAND_LOCATION and iceVersion, both assigned
	 * earlier in textual order.
	 */
	public static final String ICE_LOCATION_AND_VERSION = (ICE_BRAND_LOCATION.length() > 0 ? ICE_BRAND_LOCATION + " " + iceVersion.toString() : iceVersion.toString());

	/**
	 * Registers both plugin directory settings whether or not the keys exist; plugin.dirs falls
	 * back to "plugins" and plugin.devDirs to an empty string.
	 */
	private static void registerPluginSettings(EnvironmentNameSpace nameSpace) {
		IceEnvironmentSetting pluginDevDirs = IceEnvironmentSetting
				.createDefault(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "plugin.devDirs", ""));
		IceEnvironmentSetting pluginDirs = IceEnvironmentSetting
				.createDefault(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "plugin.dirs", "plugins"));

		nameSpace.registerSetting("plugin.devDirs", pluginDevDirs);
		nameSpace.registerSetting("plugin.dirs", pluginDirs);
	}

	/**
	 * The manufacturer setting is registered only when non-blank. load.splashDirectory is always
	 * registered, trimmed and defaulting to resources/splash/, and startUp and
	 * refreshSplashScreenForPlugins read it back.
	 */
	private static void registerSplashManufacturerSettings(EnvironmentNameSpace nameSpace) {
		String splashManufacturer = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "load.splashManufacturer", "").trim();
		if(!splashManufacturer.isEmpty()) {
			nameSpace.registerSetting("load.splashManufacturer", IceEnvironmentSetting.createDefault(splashManufacturer));
		}
		nameSpace.registerSetting("load.splashDirectory",
				IceEnvironmentSetting.createDefault(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "load.splashDirectory", "resources/splash/").trim()));
	}

	/**
	 * data.dbLoc uses the two-argument lookup, so a missing key registers the "!data.dbLoc!"
	 * placeholder; the two database names default to an empty string.
	 */
	private static void registerDatabases(EnvironmentNameSpace nameSpace) {
		nameSpace.registerSetting("data.dbLoc", IceEnvironmentSetting.createDefault(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "data.dbLoc")));
		nameSpace.registerSetting("data.extDatabaseName",
				IceEnvironmentSetting.createDefault(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "data.extDatabaseName", "")));

		nameSpace.registerSetting("data.embDatabaseName",
				IceEnvironmentSetting.createDefault(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "data.embDatabaseName", "")));

	}

	/**
	 * Registers the catalog database name only when the key exists and is not blank.
	 */
	private static void registerCatalogNames(EnvironmentNameSpace nameSpace) {
		String dbCatalogName = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "catalog.DatabaseName", null);
		if(dbCatalogName != null && !dbCatalogName.trim().isEmpty()) {
			nameSpace.registerSetting("catalog.DatabaseName", IceEnvironmentSetting.createDefault(dbCatalogName));
		}
	}

	/**
	 * Optional path settings are registered only when present and not blank, so readers must treat
	 * them as possibly absent. brokenISFsPath is always registered, with World/Products/ as the
	 * default.
	 */
	private static void registerProductPaletteSettings(EnvironmentNameSpace nameSpace) {
		String dbCatalogName = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "productPalette.root", null);
		if(dbCatalogName != null && !dbCatalogName.trim().isEmpty()) {
			nameSpace.registerSetting("productPalette.root", IceEnvironmentSetting.createDefault(dbCatalogName));
		}

		dbCatalogName = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "productPalette.catalogPath", null);
		if(dbCatalogName != null && !dbCatalogName.trim().isEmpty()) {
			nameSpace.registerSetting("productPalette.catalogPath", IceEnvironmentSetting.createDefault(dbCatalogName));
		}

		dbCatalogName = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "productPalette.iteRoot", null);
		if(dbCatalogName != null && !dbCatalogName.trim().isEmpty()) {
			nameSpace.registerSetting("productPalette.iteRoot", IceEnvironmentSetting.createDefault(dbCatalogName));
		}

		dbCatalogName = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "productPalette.itePaths", null);
		if(dbCatalogName != null && !dbCatalogName.trim().isEmpty()) {
			nameSpace.registerSetting("productPalette.itePaths", IceEnvironmentSetting.createDefault(dbCatalogName));
		}

		dbCatalogName = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "productPalette.brokenISFsPath", "World/Products/");
		nameSpace.registerSetting("productPalette.brokenISFsPath", IceEnvironmentSetting.createDefault(dbCatalogName));

		dbCatalogName = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "productPalette.iceIsfRoot", null);
		if(dbCatalogName != null && !dbCatalogName.trim().isEmpty()) {
			nameSpace.registerSetting("productPalette.iceIsfRoot", IceEnvironmentSetting.createDefault(dbCatalogName));
		}

		dbCatalogName = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "productPalette.userIsfRoot", null);
		if(dbCatalogName != null && !dbCatalogName.trim().isEmpty()) {
			nameSpace.registerSetting("productPalette.userIsfRoot", IceEnvironmentSetting.createDefault(dbCatalogName));
		}

		dbCatalogName = getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "productPalette.skeletonFiles", null);
		if(dbCatalogName != null && !dbCatalogName.trim().isEmpty()) {
			nameSpace.registerSetting("productPalette.skeletonFiles", IceEnvironmentSetting.createDefault(dbCatalogName));
		}

		// The boolean and integer settings are stored as parsed values, not strings; their
		// defaults are false, false, 50 and 10. A non-numeric count throws NumberFormatException
		// while the class initializes.
		boolean showDupeWarnings = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "productPalette.suppressDuplicateCatalogPartWarning", "false"));
		nameSpace
				.registerSetting("productPalette.suppressDuplicateCatalogPartWarning", IceEnvironmentSetting.createDefault(showDupeWarnings));

		boolean loadUserISF = Boolean.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "productPalette.loadUserIsf", "false"));
		nameSpace
				.registerSetting("productPalette.loadUserIsf", IceEnvironmentSetting.createDefault(loadUserISF));

		int searchResultsAmount = Integer.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "productPaletteSearch.searchResultsPreferred", "50"));
		nameSpace
				.registerSetting("productPaletteSearch.searchResultsPreferred", IceEnvironmentSetting.createDefault(searchResultsAmount));

		int searchHistoryAmount = Integer.valueOf(getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "productPaletteSearch.searchHistoryLimit", "10"));
		nameSpace
				.registerSetting("productPaletteSearch.searchHistoryLimit", IceEnvironmentSetting.createDefault(searchHistoryAmount));
	}

	/**
	 * The short pattern contains no colons or spaces, so its output can form part of a file name.
	 * The long pattern adds seconds for log prefixes.
	 */
	static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyyMMdd-HHmm");

	static final SimpleDateFormat longDateFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm.ss");

	/**
	 * Wraps the long format, for example "[yyyy.MM.dd-HH:mm.ss] - ", as a prefix for log lines.
	 */
	public static String getLogTimeStamp() {
		return "[" + getTimeStamp(longDateFormat) + "] - ";
	}

	public static String getTimeStamp() {
		return getTimeStamp(shortDateFormat);
	}

	public static String getTimeStamp(SimpleDateFormat dateFormat) {
		return dateFormat.format(new Date());
	}

	/**
	 * Each constructed IceApp adds itself at the start of its constructor, and no code in this
	 * class removes entries. Iteration order is registration order, which decides which app wins
	 * in the lookups below.
	 */
	public static Vector<IceApp> iceApps = new NoDuplicateVector<IceApp>();
	public static IceApp inactiveApp = null;

	public IceApp(Solution solution, String metaData, boolean initPrereq, boolean initApp, boolean reportCrash, boolean initSolution) {
		// Registered before any other step, so static lookups made during startUp and init, such
		// as getAAppFrame and getCurrentSolution, already find this app.
		iceApps.add(this);

		try {
			// Each loaded entry is copied into the JVM System properties, so code reading
			// System.getProperty sees values from runtime.properties. A missing or unreadable file
			// is reported through handleCrash rather than skipped.
			systemProp.load(new FileInputStream(RUNTIME_PROPERTIES));
			Enumeration<Object> keys = systemProp.keys();
			while(keys.hasMoreElements()) {
				Object next = keys.nextElement();
				Object value = systemProp.get(next);
				System.setProperty(next.toString(), systemProp.get(next).toString());
			}
		} catch(IOException e) {
			IceExceptionHandler.handleCrash("Fatal Error - Could not load property file", e);
		}

		IceUIController.init();

		NativeBufferFactory.initalizeJagatoo();

		if(initPrereq) {
			// The subclass creates its frame here, before startUp needs it: startUp shows the
			// splash against it and initForTaskBar sets its title, icon and visibility.
			getAppFrame();
			startUp(metaData);
		}

		if(initApp) {

			MeasurementUtility.getInstance();
			VRStage.initializeVRStages();
			// Called after the measurement utility and VR stages are set up. It runs while the
			// subclass constructor has not yet finished, so subclass field initializers have not
			// run yet.
			init(solution, metaData);

			// Read only after init, once user configuration has been loaded.
			USE_LEGACY_ICECAD_SAVE = UserConfigurationProperties.getInstance().getBooleanValue("File_Integration_Disable");

			try {
				// Any exception while refreshing the solution's settings is routed to handleCrash;
				// a null solution skips the refresh.
				if(getSolution() != null) {
					getSolution().getSolutionSetting().refresh();
				}
			} catch(Exception e) {
				IceExceptionHandler.handleCrash("Fatal Error - Problem refreshing solution settings", e);
			}

			// The PIM start (-PIM) starts the receiver of PIM events once the window and its plan
			// exist; it waits for connections on a thread of its own.
			if(initSolution) {
				new Thread(() -> SocketServer.getSocketServer(), "PIM Receiver").start();
			}
		}

		if(reportCrash) {
			// Done after init, so startAutoSave can offer recovery through openIceFile and then
			// autosave the resulting solution.
			startAutoSave();
		}

		// Logging runs whichever flags were passed, including when both init phases were skipped.
		printScreenInfo();
		printMemoryInfo();
		logComputerInfo();

	}

	/**
	 * Called from the constructor when initApp is set, after startUp if initPrereq is also set. It
	 * runs before the subclass constructor body, so fields assigned there still hold their
	 * defaults.
	 */
	public abstract void init(Solution solution, String metaData);

	/**
	 * May return null; getAMainWindow skips apps that return null.
	 */
	protected abstract Component getMainWindow();

	/**
	 * When CAD is running and the .NET CAD flag is off, the first ICadHub's window is returned
	 * even if it is null. Otherwise the first non-null window in registration order is returned,
	 * or null when none exists.
	 */
	@Deprecated
	public static Component getAMainWindow() {
		if(!IceCadIceApp.USE_DOT_NET_ICE_CAD && isCadRunning()) {
			for(IceApp iceApp : iceApps) {
				if(iceApp instanceof ICadHub) {
					return ((ICadHub) iceApp).getMainWindow();
				}
			}
		}

		for(IceApp iceApp : iceApps) {
			Component mainWindow = iceApp.getMainWindow();
			if(mainWindow != null) {
				return mainWindow;
			}
		}
		return null;
	}

	/**
	 * The frame is searched in three tiers: an ICadHub while CAD runs, then the main panel's
	 * frame, then the first app with a non-null frame. prepareForDialog is called on the hub
	 * matched in the first tier or on the app that supplied the frame in the third tier.
	 */
	public static JFrame getAAppFrame() {
		JFrame appFrame = null;
		IceApp temp = null;

		//  if statement manages IceCad to look for a different frame origin than IceBox
		if(!IceCadIceApp.USE_DOT_NET_ICE_CAD && isCadRunning()) {
			for(IceApp iceApp : iceApps) {
				if(iceApp instanceof ICadHub) {
					appFrame = ((ICadHub) iceApp).getAppFrame();
					temp = iceApp;
					break;
				}
			}
		}

		if(appFrame == null && IceBoxApp.getMainPanel() != null) {
			appFrame = IceBoxApp.getMainPanel().getMainFrame();
		}

		if(appFrame == null) {
			for(IceApp iceApp : iceApps) {
				JFrame af = iceApp.getAppFrame();
				if(af != null) {
					appFrame = af;
					temp = iceApp;
					break;
				}
			}
		}
		if(temp != null) {
			temp.prepareForDialog();
		}
		return appFrame;
	}

	/**
	 * The loop keeps the view of each app it visits and stops at the first IceBoxApp. That app's
	 * view therefore wins; without one, the last registered app's view is returned, and an empty
	 * list returns null.
	 */
	public static AppView findAppView() {
		AppView appView = null;
		for(IceApp iceApp : iceApps) {
			appView = iceApp.getAppView();
			if(iceApp instanceof IceBoxApp) {
				break;
			}
		}
		return appView;
	}

	/**
	 * getAAppFrame calls this on the owning app just before returning its frame, so the app can
	 * prepare before a dialog is parented to it.
	 */
	protected abstract void prepareForDialog();

	public abstract AppView getAppView();

	/**
	 * The title is formatted once and set on every app frame that exists. The 3D frame of the
	 * current solution receives the raw viewTitle, not the formatted one.
	 */
	public static void setTitleOnAllViews(String viewTitle) {
		String formattedTitle = getFormattedTitle(viewTitle);
		for(IceApp iceApp : iceApps) {
			JFrame appFrame = iceApp.getAppFrame();
			if(appFrame != null) {
				appFrame.setTitle(formattedTitle);
			}
		}

		Render3D render3D = Render3D.getRender3d(getCurrentSolution());
		if(render3D != null) {
			render3D.set3DFrameTitle(viewTitle);
		}
	}

	protected static String getTitle() {
		return IceBoxConstants.ICE_TITLE;
	}

	/**
	 * Example: title "T", location "L", no plugin text and viewTitle "Plan" give "T - L - Plan";
	 * with an empty viewTitle the result is "T - L"; with plugin text "P" it becomes "T - L - P -
	 * Plan".
	 */
	public static String getFormattedTitle(String viewTitle) {
		String parentTitle = getTitle();
		String separator = viewTitle.isEmpty() ? "" : " - ";
		String additionalTitleInfoFromPlugins = getAdditionalTitleInfoFromPlugins();
		String pluginSeparator = additionalTitleInfoFromPlugins.isEmpty() ? "" : " - ";
		return parentTitle + " - " + IceBoxApp.getIceLocation() + pluginSeparator + additionalTitleInfoFromPlugins + separator + viewTitle;
	}

	/**
	 * Texts from several plugins are joined with no separator between them, and null or blank
	 * texts are skipped. The loop needs PluginManager to be initialized, which startUp does before
	 * initForTaskBar sets the first title.
	 */
	public static String getAdditionalTitleInfoFromPlugins() {
		String retVal = "";
		for(IceBoxAppAdapter plugin : PluginManager.getIceBoxMainPanelCustomizer().getIceBoxAppAdapters()) {
			String customTitleInfo = plugin.getCustomApplicationTitleInfo();
			if(customTitleInfo != null && customTitleInfo.trim().length() > 0) {
				retVal += customTitleInfo;
			}
		}
		return retVal;
	}

	/**
	 * startAutoSave calls this to load a recovery file before autosaving resumes.
	 */
	public abstract void openIceFile(File iceboxFile);

	public abstract Solution getSolution();

	public abstract JFrame getAppFrame();

	/**
	 * An existing autosave file means the last session did not reach shutDown, which deletes it.
	 * The user is asked to recover it only when displayShutDownMessage is set. Autosaving then
	 * starts in every case, on whatever solution exists after any recovery.
	 */
	public void startAutoSave() {
		AutoSave autoSave = AutoSave.getInstance();
		File checkAutoSave = autoSave.getAutoSaveFile();
		if(checkAutoSave.exists()) {
			if(displayShutDownMessage) {
				logger.trace("AutoSave file exists from improper shutdown, asking user to load. File: " + checkAutoSave);
				// getAAppFrame is used as the dialog owner, which also calls prepareForDialog on
				// the app that owns the frame.
				int result = IceOptionPane.showConfirmDialog(getAAppFrame(), "Your last ICEbox session did not shutdown properly. " +
						"An automatically saved project file is available. " +
						"Would you like to open this project file?");
				if(result == JOptionPane.YES_OPTION) {
					logger.trace("User choose to load autosave file");
					openIceFile(checkAutoSave);
					// The recovered project is renamed "Recovered" and flagged as modified, so its
					// unsaved state is visible.
					getSolution().setIceFileName("Recovered");
					getSolution().setIceFileModified(true);
				} else {
					logger.trace("User choose NOT to load autosave file");
				}
			} else {
				logger.trace("AutoSave file exists from improper shutdown, no message has been shown. File: " + checkAutoSave);
			}
		}
		autoSave.startAutoSave(getSolution());
	}

	/**
	 * Steps run in order: scene transmitter, review board and CAD folders are closed or cleaned,
	 * then the closing event is published. A BroadcastException only has its causes printed, and
	 * shutdown continues. The JVM then exits with status 0.
	 */
	public static void shutDown() {
		SceneGraphTransmitter.close();

		//Close down RB
		ReviewBoardUtilities.closeReviewBoard();

		//Cleanup IceCAD Folders on Exit
		IceCadFileUtilities.deleteIceCadFolderOnExit();

		try {
			IceBoxEventBroadcaster.get().publish("ICE Closing", null);
		} catch(BroadcastException e) {
			for(Throwable t : e.getThrowables()) {
				t.printStackTrace();
			}
		}
		// Deleting the autosave file here keeps the next startAutoSave from offering recovery
		// after a normal exit.
		AutoSave.getInstance().deleteAutoSaveFile();

		logger.info("ICEbox Closed.");
		LogReporter.iceBoxShutdown(true);
		new ExitProcess(15L);
		System.exit(0);
	}

	public void finalizeStartUp() {

	}

	/**
	 * Counts every screen device the local graphics environment reports.
	 */
	public static int getNumberOfActiveMonitors() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length;
	}

	/**
	 * Called from the constructor after runtime.properties has been loaded, so the authorization
	 * checks see those values in systemProp. PluginManager.init must come before initForTaskBar
	 * and refreshSplashScreenForPlugins, both of which query plugins.
	 */
	public void startUp(String metaData) {
		if(SPLASH_SCREEN_ON) {
			String splashResources = IceEnvironment.getSetting("ICE", "load.splashDirectory", String.class);
			SplashScreen.startSplash(splashResources, getAppFrame());
		}
		AuthorizationProxy.prepareAuthorization(systemProp);
		AuthorizationProxy.performAuthCheckExpiredKeys(systemProp);
		IceLibraryInitialization.launchICEInternalLibraries();
		PluginManager.init();

		initForTaskBar();
		SessionTimers.ICE_SESSION.start();

		// metaData is treated as a path to a project file. When version control decides the file
		// must not be opened, shutDown ends with System.exit, so startUp goes no further.
		if(metaData != null) {
			File iceFile = new File(metaData);
			if(iceFile.exists() && iceFile.canRead()) {
				ICEFileOpenState state = VersionControlUtilities.runFileVersionControl(iceFile, getAppFrame());
				if(ICEFileOpenState.shouldNotBeOpened(state)) {
					shutDown();
				}
			}
		}

		refreshSplashScreenForPlugins();

		LogReporter.iceBoxStarting();

		// Assigned only here, so getScreenSize returns null until startUp has run.
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		IceBoxProperties.load();

		IceBoxConfiguration.loadCurrencyRates();

		// Registers this app as a listener for user preferences; from then on propertyChanged
		// keeps the static flags in step.
		addPropertyChangedEventTypes();

		PartnerPoints.setupPartnerPoints();
	}

	/**
	 * The splash is restarted only when it is enabled and plugins contributed splash adapters, so
	 * that those adapters appear in the new splash.
	 */
	public void refreshSplashScreenForPlugins() {
		IceBoxMainPanelCustomizer pluginCustomizer = PluginManager.getIceBoxMainPanelCustomizer();
		if(SPLASH_SCREEN_ON && pluginCustomizer != null && pluginCustomizer.getIceSplashAdapters().size() > 0) {
			SplashScreen.endSplash();
			String splashResources = IceEnvironment.getSetting("ICE", "load.splashDirectory", String.class);
			SplashScreen.startSplash(splashResources, getAppFrame());
		}
	}

	/**
	 * The empty view title produces "T - L" with no trailing separator. The frame is made visible
	 * before it is centered.
	 */
	protected void initForTaskBar() {
		IceApp.setTitleOnAllViews("");
		getAppFrame().setIconImage(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);

		getAppFrame().setVisible(true);

		GuiUtilities.centerOnScreen(getAppFrame());
	}

	/**
	 * Logs only in release builds, per IS_RELEASE_VERSION; development runs stay quiet here.
	 */
	public static void startMessage() {
		if(IS_RELEASE_VERSION) {
			logger.info("Starting ICE " + getIceVersion());
			logger.info("Java Version: " + System.getProperty("java.version") + " " + System.getProperty("sun.arch.data.model") + "-bit");
			logger.info("Running Directory: " + System.getProperty("user.dir"));
			logger.info("User Default Directory: " + FileUtilities.getUserRegistrationDirectory());
			logger.info("Loading Manufacturers: " + getManufacturers());
			logger.info("Installed Catalog Versions: " + CatalogManager.getInstallerVersions());
			getAppliedHotfixes(getIceVersion());
			printMemoryInfo();
		}
	}

	/**
	 * Scans each subfolder of the user hotfix directory for an id.dat properties file. A fix whose
	 * version equals the running product version counts as applied; a different or missing version
	 * goes to the other list. Nothing is logged when the directory does not exist.
	 */
	private static void getAppliedHotfixes(IceVersion iceVersion) {
		File hotfixDir = getUserHotfixDir();
		if(hotfixDir != null) {
			List<String> applied = new ArrayList<String>();
			List<String> other = new ArrayList<String>();
			String productVersion = iceVersion.getIceVersionNumber();
			File[] contents = hotfixDir.listFiles();
			for(File f : contents) {
				if(f.isDirectory()) {
					File idFile = new File(f, "id.dat");
					if(idFile.exists()) {
						Properties props = new Properties();
						try {
							FileInputStream fis = new FileInputStream(idFile);
							props.load(fis);
							fis.close();
							String applyPrdVersion = props.getProperty("version");
							String id = props.getProperty("id");
							String installDir = props.getProperty("installPath");
							if(applyPrdVersion != null) {
								if(applyPrdVersion.equals(productVersion)) {
									// Each entry is tab-indented as "\tid\tinstallPath". Keys
									// missing from id.dat appear as the text "null".
									applied.add("\t" + id + "\t" + installDir);
								} else {
									other.add("\t" + id + "\t" + installDir);
								}
							} else {
								other.add("\t" + id + "\t" + installDir);
							}
						} catch(FileNotFoundException fnfe) {
							logger.error("Hotfix ID file does not exist!", fnfe);
						} catch(IOException ioe) {
							logger.error("Cannot open hotfix ID file for reading!", ioe);
						}
					}
				}
			}
			// substring drops the trailing newline from the built string. For example, an empty
			// list gives " None\n", which is logged as " None".
			String appStr = getHotfixVersionsLogString(applied);
			logger.info("Applied hotfixes for version " + productVersion + ":" + appStr.substring(0, appStr.length() - 1));
			String otherStr = getHotfixVersionsLogString(other);
			logger.info("All other hotfixes: " + otherStr.substring(0, otherStr.length() - 1));
		}
	}

	/**
	 * Example: one entry "\tA\tp" gives "\n\tA\tp\n", so the list starts on a new line after the
	 * log prefix. An empty list gives " None\n".
	 */
	protected static String getHotfixVersionsLogString(List<String> hotfixIds) {
		String appliedStr = "\n";
		if(hotfixIds.size() == 0) {
			appliedStr = " None\n";
		} else {
			for(String s : hotfixIds) {
				appliedStr += s + "\n";
			}
		}
		return appliedStr;
	}

	/**
	 * The partner-margin and undo-purge listeners are added only for dealer price views and
	 * prototype testers. The other names are always registered, and each name must match a branch
	 * in propertyChanged exactly.
	 */
	@Override
	public void addPropertyChangedEventTypes() {
		UserConfigurationProperties userConfigProps = UserConfigurationProperties.getInstance();
		if(IceBoxConfiguration.isDealerPriceView()) {
			userConfigProps.addPropertyChangedListener("Default_Partner_Margin", this);
		}

		userConfigProps.addPropertyChangedListener("Confirm_On_New", this);
		userConfigProps.addPropertyChangedListener("Save_Time_Stamped_Backups", this);
		userConfigProps.addPropertyChangedListener("Confirm_On_Exit", this);
		userConfigProps.addPropertyChangedListener("Antialiasing_Samples", this);
		userConfigProps.addPropertyChangedListener("Currency", this);
		userConfigProps.addPropertyChangedListener("AutoSave", this);
		userConfigProps.addPropertyChangedListener("Default_Snap_Strength", this);
		userConfigProps.addPropertyChangedListener("Draw_Extra_Nodes", this);
		userConfigProps.addPropertyChangedListener("Reflections", this);
		userConfigProps.addPropertyChangedListener("Low_Res_Textures", this);
		userConfigProps.addPropertyChangedListener("Use_Auto_LOD", this);
		userConfigProps.addPropertyChangedListener("Transparency_Ticks", this);
		userConfigProps.addPropertyChangedListener("Automatically_Shutoff_3D", this);
		userConfigProps.addPropertyChangedListener("Glass_and_Other_Reflections", this);
		userConfigProps.addPropertyChangedListener("Horizontal_Surface_Reflections", this);
		userConfigProps.addPropertyChangedListener("Depth_of_Field", this);

		if(IceBoxConfiguration.isPrototypeTester()) {
			userConfigProps.addPropertyChangedListener("Enable_Undo_Purge", this);
		}
		userConfigProps.addPropertyChangedListener("Number_Of_Undos", this);
		userConfigProps.addPropertyChangedListener("Quick_Quote_(no_images)", this);
		UserConfigurationProperties.getInstance().addPropertyChangedListener("Show_2D_Tool_Tip", this);
		userConfigProps.addPropertyChangedListener("Camera_Height_Limit", this);
		userConfigProps.addPropertyChangedListener("Show_Auto_Floor", this);

		userConfigProps.addPropertyChangedListener("Turn_On_System_Borders_(Requires_restart)", this);
	}

	/**
	 * Dispatches on the exact property name and casts the event source to the property type that
	 * name carries. A cast failure, a number that fails to parse, or any other exception is caught
	 * and logged, so an error never reaches the caller.
	 */
	@Override
	public void propertyChanged(PropertyChangedEvent event) {
		logger.trace("PropertyChanged: " + event.getPropertyName());

		try {
			if(event.getPropertyName().equals("Confirm_On_New")) {
				boolean confirm = ((IceBooleanProperty) event.getSource()).getValue();
				CONFIRM_ON_NEW = confirm;
			} else if(event.getPropertyName().equals("Save_Time_Stamped_Backups")) {
				boolean timeStampBackup = ((IceBooleanProperty) event.getSource()).getValue();
				TIME_STAMP_BACKUPS = timeStampBackup;
			} else if(event.getPropertyName().equals("Confirm_On_Exit")) {
				boolean confirmOnExist = ((IceBooleanProperty) event.getSource()).getValue();
				CONFIRM_ON_EXIT = confirmOnExist;
			} else if(event.getPropertyName().equals("Antialiasing_Samples")) {
				IceOptionProperty option = (IceOptionProperty) event.getSource();
				String value = option.getValue();
				// Option values are strings, so the sample count is parsed; a non-numeric option
				// falls to the catch at the end.
				NUM_OF_SAMPLES = Integer.parseInt(value);
			} else if(event.getPropertyName().equals("Draw_Extra_Nodes")) {
				boolean drawExtraNodes = ((IceBooleanProperty) event.getSource()).getValue();
				DRAW_EXTRA_NODES = drawExtraNodes;
			} else if(event.getPropertyName().equals("Use_Auto_LOD")) {
				useAutoLodPropertyChanged(event);
			} else if(event.getPropertyName().equals("Automatically_Shutoff_3D")) {
				boolean automaticShutoff = ((IceBooleanProperty) event.getSource()).getValue();
				SHUTOFF3D = automaticShutoff;
				// The memory flags are reset before the 3D view re-solves, so the new shutoff
				// setting applies on the next solve.
				MemorySensitiveGroup.resetFlags();
				ControlView3D controlView3D = ControlView3D.getControlView3D();
				if(controlView3D != null)
					controlView3D.resolveSolution();
			} else if(event.getPropertyName().equals("Glass_and_Other_Reflections")) {
				boolean reflections = ((IceBooleanProperty) event.getSource()).getValue();
				ControlView3D.setReflectionEffectsDelayed(reflections);
				ControlView3D controlView3D = ControlView3D.getControlView3D();
				if(controlView3D != null)
					controlView3D.resolveSolution();
			} else if(event.getPropertyName().equals("Horizontal_Surface_Reflections")) {
				boolean surfaceReflections = ((IceBooleanProperty) event.getSource()).getValue();
				ControlView3D.setPlanarReflectionEffects(surfaceReflections);
			} else if(event.getPropertyName().equals("Depth_of_Field")) {
				boolean depthOfField = ((IceBooleanProperty) event.getSource()).getValue();
				ControlView3D.setDepthOfFieldUsage(depthOfField);
			} else if(event.getPropertyName().equals("Transparency_Ticks")) {
				IceIntegerProperty tProp = (IceIntegerProperty) event.getSource();
				int value = tProp.getValue();
				// Clamped to 1..10 and written back to the property: 15 becomes 10, 0 becomes 1,
				// and 4 stays 4. A failure while updating the slider range is logged here without
				// aborting.
				if(value > 10) {
					value = 10;
				} else if(value < 1) {
					value = 1;
				}
				tProp.setValue(value);
				try {
					IceBoxApp.getMainPanel().getLayerControl().updateSliderRange(value);
				} catch(Exception pce) {
					logger.debug("Error updating slider range [" + pce.getClass() + "]: " + pce.getMessage());
					pce.printStackTrace();
				}
			} else if(event.getPropertyName().equals("Low_Res_Textures")) {
				boolean lowTexture = ((IceBooleanProperty) event.getSource()).getValue();
				LOW_RES_TEXTURES = lowTexture;
			} else if(event.getPropertyName().equals("Camera_Height_Limit")) {
				IceFloatProperty tProp = (IceFloatProperty) event.getSource();
				float value = tProp.getValue();
				CAMERA_HEIGHT_LIMIT = value;
			} else if(event.getPropertyName().equals("Show_Auto_Floor")) {
				boolean showFloor = ((IceBooleanProperty) event.getSource()).getValue();
				SHOW_FLOOR = showFloor;
				if(getSolution() != null) {
					BasicFloorFactory floorFactory = getSolution().getFloorFactory();
					if(floorFactory != null) {
						floorFactory.deselectChildren();
						floorFactory.setModified(true);
						// The floor is deselected, marked modified, solved and then given
						// afterSolve with an empty list, so it is rebuilt under the new SHOW_FLOOR
						// value.
						floorFactory.solve();
						floorFactory.afterSolve(new ArrayList<>());
					}
				}

			} else if(event.getPropertyName().equals("Currency")) {
				IceOptionProperty currency = (IceOptionProperty) event.getSource();

				IceBoxConfiguration.setCurrencyName(currency.getValue());

			} else if(event.getPropertyName().equals("AutoSave")) {
				IceOptionProperty autoSaveRate = (IceOptionProperty) event.getSource();
				String autoSaveRateString = autoSaveRate.getValue();

				AutoSave autoSave = AutoSave.getInstance();

				autoSave.setDuration(autoSaveRateString, true);

			} else if(event.getPropertyName().equals("Default_Snap_Strength")) {
				IceFloatProperty floatProp = (IceFloatProperty) event.getSource();
				float rangeVal = floatProp.getValue();
				SnappingRule.qualityTreshold = rangeVal;
				// The line snap range is derived from the new threshold: a strength of 0.5 gives
				// 0.5 × 10 = 5.
				ILine.iLineSnapRange = 10 * SnappingRule.qualityTreshold;

			} else if(event.getPropertyName().equals("Enable_Undo_Purge") && IceBoxConfiguration.isPrototypeTester()) {

				IceBooleanProperty enableUndoPurge = (IceBooleanProperty) event.getSource();
				boolean enablePurge = enableUndoPurge.getValue();

				UndoManager.getInstance(null).setUndoPurgeEnabled(enablePurge);

			} else if(event.getPropertyName().equals("Number_Of_Undos")) {
				IceOptionProperty numberOfUndos = (IceOptionProperty) event.getSource();
				// Clamped to 0..5 and written back only when changed: 7 becomes 5, -1 becomes 0,
				// and 3 is passed through as is.
				int value = Integer.parseInt(numberOfUndos.getValue());
				// Clamp to the supported range and write the clamped value back
				if(value >= 5) {
					value = 5;
					numberOfUndos.setValue(Integer.toString(value));
				} else if(value < 0) {
					value = 0;
					numberOfUndos.setValue(Integer.toString(value));
				}

				UndoManager.getInstance(null).setUndoStackSize(value);

			} else if(event.getPropertyName().equals("Quick_Quote_(no_images)")) {
				boolean enableImageless = ((IceBooleanProperty) event.getSource()).getValue();
				IMAGELESS_QUOTE = enableImageless;
			} else if(event.getPropertyName().equals("Show_2D_Tool_Tip")) {
				boolean show2DTooltip = ((IceBooleanProperty) event.getSource()).getValue();
				SHOW_2D_TOOPTIP = show2DTooltip;
				// Turning the tooltip off clears any cursor text already shown in the 2D view,
				// provided the main panel exists.
				if(!SHOW_2D_TOOPTIP && IceBoxApp.getMainPanel() != null) {
					IceBoxApp.getMainPanel().getRender2D().setCursorText("");
				}
			} else if(event.getPropertyName().equals("Turn_On_System_Borders_(Requires_restart)")) {
				TURN_ON_NATIVE_BORDERS = ((IceBooleanProperty) event.getSource()).getValue();
			}

		} catch(Exception e) {
			logger.error("Error in IceApp::propertyChanged [" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The solution is marked for redraw only when the value actually changes; an event repeating
	 * the current setting triggers no redraw.
	 */
	private void useAutoLodPropertyChanged(PropertyChangedEvent event) {
		boolean isCurrentSetting = USE_AUTO_LOD;
		USE_AUTO_LOD = ((IceBooleanProperty) event.getSource()).getValue();
		if(isCurrentSetting != USE_AUTO_LOD) {
			Solution currentSolution = getSolution();
			if(currentSolution != null) {
				currentSolution.setDirtyForSolutionRedraw();
			}
		}
	}

	public static IceVersion getIceVersion() {
		return iceVersion;
	}

	/**
	 * True when the version text contains "-dev" anywhere, such as a version string ending in
	 * "-dev".
	 */
	public static boolean isDevVersion() {
		return getIceVersion().toString().contains("-dev");
	}

	public static String getIceLocationAndVersion() {
		return ICE_LOCATION_AND_VERSION;
	}

	public static String getIceLocation() {
		return ICE_BRAND_LOCATION;
	}

	public static String getReleaseDate() {
		return releaseDate;
	}

	/**
	 * With no display, the message is only logged. Otherwise it is logged and shown over
	 * getAMainWindow, which may be null when no app has a window.
	 */
	public static void showLogError(String errorMessage, String errorTitle) {
		if(!GraphicsEnvironment.isHeadless()) {
			showLogError(IceApp.getAMainWindow(), errorMessage, errorTitle);
		} else {
			logger.error(errorMessage);
		}
	}

	public static void showLogError(String errorMessage) {
		if(!GraphicsEnvironment.isHeadless()) {
			showLogError(IceApp.getAMainWindow(), errorMessage);
		} else {
			logger.error(errorMessage);
		}
	}

	/**
	 * Always logs before showing the dialog, so the message survives even if the dialog fails.
	 */
	public static void showLogError(Component owner, String errorMessage) {
		logger.error(errorMessage);
		GuiUtilities.showErrorMsg(owner, errorMessage);
	}

	public static void showLogError(Component owner, String errorMessage, String errorTitle) {
		logger.error(errorMessage);
		GuiUtilities.showErrorMsg(owner, errorMessage, errorTitle);
	}

	/**
	 * Logs at info level and shows an information dialog, with the owner chosen by getAMainWindow.
	 */
	public static void showLogMessage(String errorMessage) {
		showLogMessage(IceApp.getAMainWindow(), errorMessage);
	}

	public static void showLogMessage(Component owner, String errorMessage) {
		logger.info(errorMessage);
		GuiUtilities.showInfoMsg(owner, errorMessage);
	}

	/**
	 * One block per screen device, with an asterisk marking the primary one. Example: "Screen0*
	 * 1920x1080  32bpp 60hz", followed by its ID and accelerated memory lines.
	 */
	public static void printScreenInfo() {
		final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		final GraphicsDevice[] screens = env.getScreenDevices();
		final GraphicsDevice primaryScreen = env.getDefaultScreenDevice();
		for(int i = 0; i < screens.length; ++i) {
			final DisplayMode mode = screens[i].getDisplayMode();
			final int sizeX = mode.getWidth();
			final int sizeY = mode.getHeight();
			final int bpp = mode.getBitDepth();
			final int refreshRate = mode.getRefreshRate();
			final boolean primary = (primaryScreen == screens[i]);

			logger.info("Screen" + i + (primary ? "*" : " ") + " " + sizeX + "x" + sizeY + "  " + bpp + "bpp " + refreshRate + "hz");
			logger.info("   ID: " + screens[i].getIDstring());
			logger.info("   AvailableAcceleratedMemory: " + screens[i].getAvailableAcceleratedMemory());
		}
	}

	/** Logs processor count and JVM memory figures in MB. */
	public static void printMemoryInfo() {
		Runtime rt = Runtime.getRuntime();
		// Integer division truncates to whole MB: 1,572,863 bytes free logs as 1 MB. Used memory
		// is derived as total minus free.
		int free = (int) (rt.freeMemory() / (1024 * 1024));
		int total = (int) (rt.totalMemory() / (1024 * 1024));
		int used = total - free;
		int maxMem = (int) (rt.maxMemory() / (1024 * 1024));
		int availableProcessors = rt.availableProcessors();
		logger.info("Number of processors available to the JVM: " + availableProcessors);
		logger.info("Maximum amount of memory that the JVM will attempt to use: " + maxMem + " MB");
		logger.info("Total Memory in the JVM: " + total + " MB");
		logger.info("Memory used by Java: " + used + " MB");
		logger.info("Free Memory in the JVM: " + free + " MB");
	}

	/**
	 * Runs the getSysInfo.vbs script from the working directory only on Windows, when system-info
	 * logging is enabled and the script exists; a launch failure is logged.
	 */
	private static void writeComputerInfoFile() {
		final String opSystem = System.getProperty("os.name");

		if(logSysInfo() && opSystem.toLowerCase().contains("windows")) // only run on a windows computer
		{
			try {
				File f = new File("getSysInfo.vbs");
				if(f.exists()) {
					Runtime.getRuntime().exec("wscript.exe getSysInfo.vbs"); //runs the getSysInfo.vbs
				}

			} catch(IOException e) {
				logger.error(e.getMessage(), e);
			}

			double totalMemory = Runtime.getRuntime().totalMemory();
			String osName = System.getProperty("os.name");

		} else {
			return;
		}
	}

	/**
	 * SystemInfo.txt in the working directory is logged line by line with a tab indent and then
	 * deleted, so each file is logged once. When the file is absent, the message depends on the
	 * logging preference.
	 */
	private static void logComputerInfo() {
		try {
			File sysInfoFile = new File("SystemInfo.txt");
			if(sysInfoFile.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(sysInfoFile));
				logger.info("Local System Information:");
				String line = br.readLine();
				while(line != null) {
					logger.info("\t" + line);
					line = br.readLine(); //Read more lines as long as there is more to read
				}
				br.close();

				sysInfoFile.delete();
			} else {
				if(logSysInfo()) {
					logger.info("Local System Information is unavailable.");
				} else {
					logger.info("Local System Information logging is disabled.");

				}
			}
		} catch(IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns false when the preference is missing, has another type or throws, since any
	 * exception is caught and logged.
	 */
	public static boolean logSysInfo() {
		boolean retVal = false;
		try {
			retVal = ((IceBooleanProperty) UserConfigurationProperties.getInstance().getIceProperty("Write_System_Info_To_Logs")).getValue();
		} catch(Exception e) {
			logger.debug("Error fetching system information log property [" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Returns false when the preference does not exist. The cast to IceBooleanProperty happens on
	 * retrieval, so a property of another type throws ClassCastException to the caller.
	 */
	public static boolean turnNativeBorder() {
		boolean retVal = false;
		IceProperty prop = (IceBooleanProperty) UserConfigurationProperties.getInstance().getIceProperty("Turn_On_System_Borders_(Requires_restart)");
		if(prop != null) {
			retVal = (Boolean) prop.getValue();
		}
		return retVal;
	}

	public static Dimension getScreenSize() {
		return screenSize;
	}

	/**
	 * Returns null rather than a missing directory, which is how getAppliedHotfixes decides to
	 * skip logging.
	 */
	public static File getUserHotfixDir() {
		File userHotfixDir = new File(FileUtilities.getUserRegistrationDirectory(), "hotfixes");
		if(userHotfixDir.exists()) {
			return userHotfixDir;
		} else {
			return null;
		}
	}

	/**
	 * Appends "User_Typicals" directly to the registration directory text and ends with a
	 * separator, so file names can be appended straight away.
	 */
	public static String getUserTypicalDir() {
		return FileUtilities.getUserRegistrationDirectory() + "User_Typicals" + File.separator;
	}

	public static File getUserHomeDir() {
		return FileSystemView.getFileSystemView().getHomeDirectory();
	}

	/**
	 * A new factory per call. If newInstance throws an Error, such as FactoryConfigurationError,
	 * the shared instance built at class initialization is returned instead.
	 */
	public static DocumentBuilderFactory getDocumentBuilderFactory() {
		try {
			return DocumentBuilderFactory.newInstance();
		} catch(Error e) {
			return safteyInstance;
		}
	}

	/** Returns a ratio number of the amount of memory in use at that the time of call.
	 * @return a double [0-1] of the amount of memory used.
	 */
	public static double getCurrentMemoryUsed() {
		Runtime rt = Runtime.getRuntime();
		double free = rt.freeMemory() / (1024 * 1024);
		// Example: 512 MB total and 128 MB free give (512 − 128) / 512 = 0.75. The ratio is
		// relative to currently allocated heap, not maximum heap.
		double total = rt.totalMemory() / (1024 * 1024);

		double used = (total - free) / total;

		return used;
	}

	/**
	 * Required by StatusDisplayable; subclasses report the center of their own window.
	 */
	@Override
	public abstract int getWindowCenterX();

	@Override
	public abstract int getWindowCenterY();

	/**
	 * Safer version of {@link ResourceBundle#getString(String)} for reading property values which may
	 * not exist. Returns the default value if the key does not exist.
	 *
	 * @param resourcePropertyKey key to look for
	 * @param defaultValue        value to return if key is not found
	 * @return requested property value or defaultValue
	 */
	public static String getPropertyValue(ResourceBundle bundle, String resourcePropertyKey, String defaultValue) {
		// Callers such as the register helpers pass null as the default, so they can tell a
		// missing key apart from an empty value.
		String retVal = defaultValue;
		try {
			retVal = bundle.getString(resourcePropertyKey);
		} catch(MissingResourceException ex) {
		}
		return retVal;
	}

	/**
	 * Safer version of {@link ResourceBundle#getString(String)} for reading property values which may
	 * not exist. Returns the key wrapped in exclamation marks if the key does not exist.
	 *
	 * @param resourcePropertyKey key to look for
	 * @return requested property value or ![resourcePropertyKey]!
	 */
	public static String getPropertyValue(ResourceBundle bundle, String resourcePropertyKey) {
		// Example: a missing "a.b" returns "!a.b!". Boolean.valueOf turns that into false, which
		// is why flags read this way default to off.
		String retVal = "!" + resourcePropertyKey + "!";
		try {
			retVal = bundle.getString(resourcePropertyKey);
		} catch(MissingResourceException ex) {
		}
		return retVal;
	}

	/**
	 *
	 * @return true if either IceCad or AcadHelper is active
	 */
	public static boolean isCadRunning() {
		boolean cadRunning = false;
		// An app counts as CAD when it is an ICadHub or an IceCadIceApp; the first match ends the
		// loop.
		for(IceApp app : iceApps) {
			if(app instanceof ICadHub || app instanceof IceCadIceApp) {
				cadRunning = true;
				break;
			}
		}

		return cadRunning;
	}


	/**
	 * Returns the first registered IceCadIceApp, or null when none is registered.
	 */
	public static IceCadIceApp getIceCadIceApp() {
		for(IceApp app : iceApps) {
			if(app instanceof IceCadIceApp) {
				return (IceCadIceApp) app;
			}
		}

		return null;
	}
	
	/*
	   Sets a solution to be used in contexts where one is needed, a solution must be returned by getCurrentSolution(), and multiple apps are being tested 
	 */
	public static void setTestSolution(Solution solution) {
		// Stored in a static field, so it stays until replaced; read only by
		// getCurrentSolution(true).
		testSolution = solution;
	}

	/*
	  If there is a currently running Solution, returns that Solution.
	  If no Solution exists, and test is flagged as true, returns the current testSolution.
	 */
	public static Solution getCurrentSolution(boolean test) {
		// A real solution from any registered app takes precedence over the test one.
		Solution sol = getCurrentSolution();
		if(sol == null && test) {
			sol = testSolution;
		}
		return sol;
	}

	/**
	 * Returns the first non-null solution in registration order, or null when no app has one or
	 * none is registered.
	 */
	public static Solution getCurrentSolution() {
		Solution currentSolution = null;
		for(IceApp iceApp : iceApps) {
			currentSolution = iceApp.getSolution();
			if(currentSolution != null) {
				break;
			}
		}

		return currentSolution;
	}

	public abstract void clearAssests();

	/**
	 * Calls clearAssests on every registered app in registration order.
	 */
	public static void clearAssestsForAllApps() {
		for(IceApp iceApp : iceApps) {
			iceApp.clearAssests();
		}
	}

	/**
	 * Forwards to IceProgressManager with the caller's owner ID. The String overloads below ignore
	 * their lockString and always use NULL_ID.
	 */
	@Deprecated
	public static void startProgressStatus(String statusMessage, int finalValue, ProgressStatusOwnerID id) {
		IceProgressManager.startProgressStatus(statusMessage, finalValue, id);
	}

	@Deprecated
	public static void startProgressStatus(String statusMessage, int finalValue, String lockString) {
		IceProgressManager.startProgressStatus(statusMessage, finalValue, NULL_ID);
	}

	@Deprecated
	public static void updateProgressStatus(int currentValue, ProgressStatusOwnerID id) {
		IceProgressManager.updateProgressStatus(currentValue, id);
	}

	@Deprecated
	public static void updateProgressStatus(int currentValue, String lockString) {
		IceProgressManager.updateProgressStatus(currentValue, NULL_ID);
	}

	@Deprecated
	public static void displayStatusMessage(String message, ProgressStatusOwnerID id) {
		IceProgressManager.displayStatusMessage(message, id);
	}

	@Deprecated
	public static void displayStatusMessage(String message, String lockString) {
		IceProgressManager.displayStatusMessage(message, NULL_ID);
	}

	@Deprecated
	public static void hideStatusWindow(ProgressStatusOwnerID id) {
		IceProgressManager.hideStatusWindow(id);
	}

	@Deprecated
	public static void hideStatusWindow(String lockString) {
		IceProgressManager.hideStatusWindow(NULL_ID);
	}

	/**
	 * These mirror the IceProgressManager owner IDs for older callers. Being static finals, they
	 * are set during class initialization, before any method that uses them can run.
	 */
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID NULL_ID = IceProgressManager.ICEProgressStatusOwnerID.NULL_ID;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID OPEN_ID = IceProgressManager.ICEProgressStatusOwnerID.OPEN_ID;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID SOLVE_ID = IceProgressManager.ICEProgressStatusOwnerID.SOLVE_ID;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID DIRECT_DRAW_ID = IceProgressManager.ICEProgressStatusOwnerID.DIRECT_DRAW_ID;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID SAVE_ID = IceProgressManager.ICEProgressStatusOwnerID.SAVE_ID;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID XCLIPS_ID = IceProgressManager.ICEProgressStatusOwnerID.XCLIPS_ID;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID LOADING_AUTO_CAD = IceProgressManager.ICEProgressStatusOwnerID.LOADING_AUTO_CAD;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID PREP_LOAD = IceProgressManager.ICEProgressStatusOwnerID.PREP_LOAD;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID CREATE_INSTALL_FILES = IceProgressManager.ICEProgressStatusOwnerID.CREATE_INSTALL_FILES;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID REPORT_COMPILE = IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID CAD_MENU_ERROR = IceProgressManager.ICEProgressStatusOwnerID.CAD_MENU_ERROR;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID CAD_MENU_REBUILD = IceProgressManager.ICEProgressStatusOwnerID.CAD_MENU_REBUILD;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID BOX_MENU_REBUILD = IceProgressManager.ICEProgressStatusOwnerID.BOX_MENU_REBUILD;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID SPLASH_SCREEN_LOAD = IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID WORLD_TREE_BUILDER = IceProgressManager.ICEProgressStatusOwnerID.WORLD_TREE_BUILDER;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID LOAD_DXF = IceProgressManager.ICEProgressStatusOwnerID.LOAD_DXF;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID DRAW_3D = IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D;
	@Deprecated
	public static final IceProgressManager.ICEProgressStatusOwnerID DRAW_2D = IceProgressManager.ICEProgressStatusOwnerID.DRAW_2D;

	/**
	 * Shared by setMainThread and getMainThread; null until set.
	 */
	private static Thread mainThread;

	/**
	 * Toggles the static 2D antialiasing flag that the static block initialized from
	 * debug.antialias2D.
	 */
	public static void flipAntiAlias() {
		ANTIALIAS_2D = !ANTIALIAS_2D;
	}

	public static boolean wasCadStartedOnce() {
		return cadStartedOnce;
	}

	public static void setCadStartedOnce(boolean cadStartedOnce) {
		IceApp.cadStartedOnce = cadStartedOnce;
	}

	/**
	 * Matches the exact class only, so a subclass of appClass is not found. With several apps of
	 * the same class, the first registered one is returned.
	 */
	public static IceApp getIceAppByClass(Class appClass) {
		for(IceApp app : iceApps) {
			if(app.getClass().equals(appClass)) {
				return app;
			}
		}

		return null;
	}

	/**
	 * True only for an app whose class is exactly IceBoxApp, because getIceAppByClass compares
	 * classes for equality.
	 */
	public static boolean isBoxRunning() {
		return getIceAppByClass(IceBoxApp.class) != null;
	}

	/**
	 * Each line of catalogs.cfg names a catalog folder. The file is deleted after reading whether
	 * or not it existed, and each catalog's Update.zip is unzipped into the working directory.
	 */
	protected void configureCatalogs() {

		File configFile = new File("catalogs.cfg");
		Vector<String> catalogVector = new Vector<>();
		try {
			if(configFile.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(configFile));
				try {
					String currentLine = null;
					while((currentLine = reader.readLine()) != null) {
						catalogVector.add(currentLine);
					}
				} finally {
					reader.close();
				}
			}

			configFile.delete(); //Delete the file after we're done with it (silently fail if failure occurs)

			// Progress uses 10 units per catalog: with 3 catalogs the final value is 30, updated
			// to 10, 20 and 30 as each archive is unzipped.
			IceProgressManager.startProgressStatus("Configuring Catalogs", catalogVector.size() * 10, IceProgressManager.ICEProgressStatusOwnerID.CATALOG_CONFIG_LOCKSTRING);

			for(int i = 0; i < catalogVector.size(); i++) {
				File update = new File(IceBoxApp.CATALOG_ROOT + "/" + catalogVector.get(i) + "/Update.zip");

				FolderZipper.unzip(update, new File("./"), true);

				IceProgressManager.updateProgressStatus((i + 1) * 10, IceProgressManager.ICEProgressStatusOwnerID.CATALOG_CONFIG_LOCKSTRING);
			}

			IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.CATALOG_CONFIG_LOCKSTRING);

		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Installs IceBoxUncaughtExceptionHandler as the JVM-wide default when
	 * CATCH_ALL_UNCAUGHT_EXCEPTIONS is on; otherwise only a warning is logged and the default
	 * handler is left as is.
	 */
	protected static void setDefaultUncaughtExceptionHandler() {
		logger.info(DEBUG_CATCH_ALL_UNCAUGHT_EXCEPTIONS_PROPERTY + "=" + CATCH_ALL_UNCAUGHT_EXCEPTIONS);
		if(CATCH_ALL_UNCAUGHT_EXCEPTIONS) {
			Thread.setDefaultUncaughtExceptionHandler(new IceBoxUncaughtExceptionHandler());
		} else {
			logger.info("WARNING: You are running ICE in a semi-risky state, without being able to catch all uncaught exceptions.  ICE won't shut down for every uncaught exception.");
		}
	}

	/**
	 * Returns null, not an empty Properties, when the file cannot be read, so callers must check
	 * for null.
	 */
	public static Properties getProperties(String fileName) {
		Properties properties = new Properties();
		try {
			properties.load(new FileInputStream(fileName));
		} catch(IOException e) {
			logger.error(e.getStackTrace(), e);
			return null;
		}
		return properties;
	}

	/**
	 * Deselects the main panel's CAD button when both the panel and the button exist.
	 */
	protected void resetCadButton() {
		IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
		if(mainPanel != null && mainPanel.getCadButton() != null) {
			mainPanel.getCadButton().setSelected(false);
		}
	}

	/**
	 * Restores the remote IP, port and experience code with the same bundle keys and defaults the
	 * static block used.
	 */
	public static void resetExperienceInfo() {
		logger.info("Resetting experience info");
		REMOTE_COMPOSITE_IP = getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.remoteCompositeIp", "127.0.0.1");
		REMOTE_COMPOSITE_PORT = Integer.valueOf(getPropertyValue(DEBUG_RESOURCE_BUNDLE, "debug.remoteCompositePort", "23546"));
		EXPERIENCE_CODE = 0;
	}

	/**
	 * Joins the splash manufacturers as an English list: ["A","B","C"] gives "A, B and C", and
	 * ["A","B"] gives "A and B". A single entry is returned untrimmed, and a single blank entry or
	 * an empty array gives "".
	 */
	public static final String getManufacturers() {
		String retVal = "";
		String[] loadingManufacturers = SplashScreen.getSplashManufacturers();
		if(loadingManufacturers.length > 1) {
			int listEnd = loadingManufacturers.length - 1;
			for(int i = 0; i < loadingManufacturers.length; i++) {
				String string = loadingManufacturers[i].trim();
				if(i < listEnd - 1) {
					retVal += string + ", ";
				} else if(i == listEnd - 1) {
					retVal += string + " and ";
				} else {
					retVal += string;
				}
			}
		} else if(loadingManufacturers.length == 1 && loadingManufacturers[0].trim().trim().length() > 0) {
			retVal = loadingManufacturers[0];
		}
		return retVal;
	}

	/**
	 * Stores the thread in a static field that getMainThread returns.
	 */
	public static void setMainThread(Thread newMainThread) {
		mainThread = newMainThread;
	}

	public static Thread getMainThread() {
		return mainThread;
	}

	//starting point for ICE runs the main Ice Box App unless user specifies a cad launch
	public static void main(String[] args) {
		// A first argument of "-cad" is removed before the rest go to AcadHelper: ["-cad","f"]
		// passes ["f"]. Any other arguments, including none, go unchanged to IceBoxApp.main.
		if(args.length > 0 && "-cad".equals(args[0])) {
			AcadHelper.main(Arrays.copyOfRange(args, 1, args.length));
		} else {
			IceBoxApp.main(args);
		}
	}

	/**
	 * Works only without a display; otherwise it throws IllegalStateException. The new namespace
	 * joins the same environment that holds "ICE".
	 */
	public static EnvironmentNameSpace buildTestEnvironmentNameSpace(String namespace) {
		if(GraphicsEnvironment.isHeadless()) {
			EnvironmentNameSpace ns = new BaseNameSpace(namespace);
			iceEnvironment.registerNameSpace(ns);
			return ns;
		}
		throw new IllegalStateException("Cannot register a testing name space during regular runtime");
	}

}
