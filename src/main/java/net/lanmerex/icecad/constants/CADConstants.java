/*
 * Gathers the constants the application shares. Extending CADColors and CADAlignments means one
 * implements clause or one reference brings in colors, alignments and everything below. As
 * interface fields, all of them are implicitly public, static and final. DIM_METRIC_CONVERSION is
 * written as a float literal and then widened to double, so it holds about 25.3999996 rather than
 * exactly 25.4. Ten inches therefore convert to about 253.999996 mm.
 */
package net.lanmerex.icecad.constants;

/**
 * This is the top level Interface containing items that are used over the
 * entire ICECad application.
 */

public interface CADConstants extends CADColors, CADAlignments
{
    // Standard Lanmerex values
    public final double GAP = 0.5;
    /**
     * Fixed strings shared wherever these names must match exactly; changing one changes every
     * comparison that uses it.
     */
    public final String WALL_TYPE = "Lanmerex_Wall";
    public final String SEGMENT_TYPE = "Lanmerex_Default";
    public final String LANMEREX_X_DATA = "Lanmerex";
    public final int OLDIP = 0;
    public final int OLDSCALE = 1;
    public final int OLDROTATION = 2;
    /**
     * Used as a multiplier it halves a size, for example 10 becomes 5.
     */
    public final float TAG_FONT_SIZE_SCALE = .50f;

    // IceBox Action Commands
    public final String ICE_PROPERTIES = "iceproperties";
    /**
     * The command strings are all lowercase, contain no spaces, and are distinct from one another.
     * They must be matched exactly: "icemulelev" is a prefix of "icemulelevwithdetail", and "cost"
     * ends "allcost".
     */
    public final String RCS = "rcs";
    public final String ICE_LIBRARY = "icelibrary";   
    public final String ICE_3D = "ice3d";
    public final String ICEBOX = "icebox";
    public final String INSTAWALL = "instawall";
    public final String CENTERLINE_WALL = "centerlinewall";
    public final String EDIT_FINISH_SCHDEULE = "editfinishsch";
    public final String ICE_MERGE = "icemerge";
    public final String ICE_OPEN = "iceopen";
    public final String GLOBAL_PROPERTIES = "globalproperties";
    public final String CREATE_INSTALL_FILES = "createinstallfiles";
    public final String ICE_ELEVATION = "iceelevation";
    public final String ICE_SNAP = "icesnap";
    public final String ICE_METRIC = "icemetric";
    public final String DRAW_ELEV_ANGUS = "drawelevangus";
    public final String ICE_SAVE = "icesave";
    public final String ICE_NEW = "icenew";
    public final String ICE_RECONSTRUCT = "icereconstruct";
    public final String ICE_DETAIL = "icedetail";
    public final String MULTIPE_ELEVATIONS_WITH_PLAN_DETAILS = "icemulelevwithdetail";
    public final String MULTIPE_ELEVATIONS = "icemulelev";
    public final String ICE_FINISH_SCHEDULE = "showfinishschedule";
    public final String ICE_DOOR_SCHEDULE = "showdoorschedule";
    public final String SWITCH_DRAW_TYPE = "iceswitchdrawtype";
    public final String SEND_ICE_LOG = "sendicelog";
    
    //	TAG COMMANDS
    public final String USER_TAG = "iceusertag";
    /**
     * The four tag commands share the "ice" prefix and differ only in the rest of the word.
     */
    public final String MA_TAG = "icemaidtag";
    public final String TYPE_TAG = "icematypetag";
    public final String MSGR_TAG = "icemsgrtag";

    public final String ELEV_MARKERS = "iceelevmrkrs";
    public final String ELEV_DIMENSIONS = "iceelevdims";
    public final String ELEV_LABELS = "iceelevlbls";
    public final String UNLNK_ELEV = "iceunlinkents";
    public final String HIGH_DETAIL = "icehighdetail";
    public final String MED_DETAIL = "icemeddetail";
    public final String LOW_DETAIL = "icelowdetail";

    public final String BROWSE_ELEVATIONS = "icebrowselev";
    public final String CLEAR_HISTORY = "iceclearhistory";
    public final String HISTORY_DEBUG = "icehistorydebug";
    public final String CONSOLE_DEBUG = "iceconsoledebug";
    /**
     * Each load and save command has a test variant that is its name with "test" added, so the two
     * must stay distinct strings.
     */
    public final String LOAD_FROM_DWG = "iceloadfromdwg";
    public final String TEST_LOAD_FROM_DWG = "iceloadfromdwgtest";
    public final String TEST_SAVE_IN_DWG = "icesaveindwgtest";
    public final String SAVE_IN_DWG = "icesaveindwg";
    public final String GARBAGE_COLLECT = "icegc";
    public final String ICE_LINK_MAP = "icelinkmap";
    public final String ILINE = "iline";
    public final String MANU_READY = "manufactureready";
    public final String CONFIRM_DEFAULT_IMMEDIATELY = "confirmdefaultsimmediately";
    public final String TOGGLE_CONFIRM_DEFAULTS = "toggleconfirmdefaults";
    public final String CLEAR_UNDO_STACK = "cleariceundostack";
    public final String ICE_OPTIONS = "iceoptions";
    public final String ICE_MEM = "icemem";
    public final String SFN = "sfn";
    public final String COST = "cost";
	public final String ALL_COST = "allcost";
    public final String MANUFACTURING_REPORT = "manufacturingreport";
    public final String PANEL_CUTLIST = "panelcutlist";
    public final String EXTRUSION_FINISH_LENGTH_LIST = "extrusionfinishlengthlist";
    public final String SHOW_LOG_FILE = "showlogfile";
    public final String ICE_FULLREBUILD = "fullrebuild";
    public final String ICE_ENABLE = "icenable";
    public final String ICE_DISABLE = "icedisable";
    public final String ICE_ILINESTOFRONT = "icelinestofront";
    
    /**
     * Help and license commands, spelled without the "ice" prefix used by most commands above.
     */
    public final String SHOW_KEYBOARD_SHORTCUTS = "showkeyboardshortcuts";
    public final String ENTER_AUTHORIZATION_KEY = "enterauthorizationkey";
    public final String ICE_MANUAL = "icemanual";
    public final String VIEW_LICENSE_AGREEMENT = "viewlicenseagreement";
    public final String SHOW_ABOUT = "showabout";
    
    public final String ICE_INFORMATION = "iceinformation";

    public final String ELEVATION_MARKER_COUNTER = "elevmarkercounter";
    
    // Dimension unit formats
    public final int DIM_SCIENTIFIC = 1;
    /**
     * Together with DIM_SCIENTIFIC, the unit formats are numbered 1 to 6 in sequence; none of them
     * uses 0.
     */
    public final int DIM_DECIMAL = 2;
    public final int DIM_ENG = 3;
    public final int DIM_ARCH = 4;
    public final int DIM_FRACTIONAL = 5;
    public final int DIM_DESKTOP = 6;

    // millimeters per inch
    public static final double DIM_METRIC_CONVERSION = 25.4f;
}
