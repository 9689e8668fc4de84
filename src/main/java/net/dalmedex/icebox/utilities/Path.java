/*
 * Builds the file system paths the application uses to find its resources, as string constants
 * computed once when the class is initialized. The root comes from getResourceLocation, which
 * reads IceBoxApp.ICE_RESOURCES: when it is null the root is a relative resources folder,
 * otherwise it is the resources folder under that directory. Most folder constants chain from that
 * root with the platform separator and end in a separator, so a child name is appended directly.
 * wrap lets callers move a relative path that begins with resources onto ICE_RESOURCES at run
 * time. Some constants are fixed relative strings or come from the user registration directory or
 * the LOCALAPPDATA variable, and the three methods at the end build file names that carry
 * LoadConstants.UNIQUE_NAME when it is set.
 */
package net.dalmedex.icebox.utilities;

import java.io.File;

import net.lanmerex.LoadConstants;
import net.lanmerex.icebox.IceBoxApp;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

/**
 * Only static members and a private constructor, so it serves purely as a holder: every path is
 * read as Path.NAME and no per-instance state exists.
 */
public final class Path {

  // set up our slash character
  public static final String SLASH = File.separator; // Windows: \\
  /**
   * Evaluated once during class initialization, before the constants below that build on it, so
   * the root reflects IceBoxApp.ICE_RESOURCES as it was when Path was first loaded; setting that
   * field later changes neither this nor any constant derived from it. With ICE_RESOURCES null on
   * Windows this is resources\.
   */
  public static String RESOURCES = getResourceLocation();
  /**
   * RESOURCES already ends with SLASH, so this holds two separators in a row; with ICE_RESOURCES
   * null on a system whose separator is / it is resources//data.
   */
  public static String DATA = RESOURCES + SLASH + "data";

  /**
   * Fixed at class load like RESOURCES: the installation directory plus one separator, or empty
   * when ICE_RESOURCES is null. Only alteredPath reads it, and there only when ICE_RESOURCES is
   * non-null at call time.
   */
  private static String PREFIX = IceBoxApp.ICE_RESOURCES == null ? "" : IceBoxApp.ICE_RESOURCES
  + SLASH;

  /**
   * Private and empty so the class cannot be instantiated from outside; all access goes through
   * the static members.
   */
  private Path() {}

  /*
   * this function checks to see if the file path loaded on startup is a relativePath
   * the idea is to call wrap around every resource that is loaded and see if it is the first
   * or if it is null.  If it is null then obviously you get back null.  If it is the first
   * part of the string then you get the value put back in with the resource name apended to the
   * front
   * example: path_somevalue = "resources\\something.dat" that will always translate:
   * relative: "resources\\something.dat"
   * absolute: "C:\Program Files\ICE\ICEBox5\resources\something.dat"
   */

  public static String wrap(String s) {
    // Null input comes back as null, and any string that does not start with resources, such as an
    // absolute path or images/a.png, is returned unchanged; wrapping an already wrapped path adds
    // nothing more unless the installation directory itself starts with resources.
    return isResourcePath(s) ? alteredPath(s) : s;
  }

  private static boolean isResourcePath(String s) {
    // The match is a case-sensitive prefix test on the raw text, so Resources/x is not treated as
    // a resource path while resourcesOld/x is; null is rejected before startsWith could be called
    // on it.
    return s == null ? false : s.startsWith("resources");
  }

  private static String getResourceLocation() {
    // The installed branch puts a literal / before resources and SLASH after it, so with
    // ICE_RESOURCES set to C:\ICE on Windows the result is C:\ICE/resources\; the relative branch
    // is resources plus SLASH. Both end in a separator, which the folder constants rely on when
    // they append names.
    return IceBoxApp.ICE_RESOURCES == null ? "resources" + SLASH : IceBoxApp.ICE_RESOURCES
    + "/resources" + SLASH;
  }

  private static String alteredPath(String s) {
    // The null test reads ICE_RESOURCES at each call, while PREFIX was fixed when the class
    // loaded; when the field is null the path stays relative to the working directory.
    if (IceBoxApp.ICE_RESOURCES == null) {
      return s;
    } else {
      // PREFIX already carries the trailing separator, so the resource path is joined to it
      // without adding one here.
      return PREFIX + s;
    }

  }

  /**
   * Each folder constant ends with SLASH so a child folder or file name can be appended directly,
   * as THREE_D_BALL does; a constant built from another has to be declared after it, since static
   * fields are initialized in textual order.
   */
  public static final String THREE_D = RESOURCES + "3d" + SLASH;
  public static final String THREE_D_BALL = THREE_D + "ball" + SLASH;
  public static final String THREE_D_BINDER = THREE_D + "binder" + SLASH;
  public static final String THREE_D_BOX = THREE_D + "box" + SLASH;
  public static final String THREE_D_CHAIR = THREE_D + "chair" + SLASH;
  public static final String THREE_D_CURSORS = THREE_D + "cursors" + SLASH;
  public static final String THREE_D_DOOR = THREE_D + "door" + SLASH;
  public static final String THREE_D_EXTRUSIONS = THREE_D + "Extrusions" + SLASH;
  public static final String THREE_D_FLOOR = THREE_D + "floor" + SLASH;
  public static final String THREE_D_IMAGES = THREE_D + "images" + SLASH;
  public static final String THREE_D_KEYBOARD = THREE_D + "keyboard" + SLASH;
  public static final String THREE_D_LAPTOP = THREE_D + "laptop" + SLASH;
  public static final String THREE_D_MONITOR = THREE_D + "monitor" + SLASH;
  public static final String THREE_D_MONITOR_DEFAULTS = THREE_D_MONITOR + "IceMonitorImages"
  + SLASH;
  public static final String THREE_D_MONITOR_USER_DEFAULTS = THREE_D_MONITOR + "UserMonitorImages"
  + SLASH;
  public static final String THREE_D_PED = THREE_D + "Ped" + SLASH;
  /**
   * Same folder as THREE_D_PED; the two names resolve to one value.
   */
  public static final String THREE_D_PEDESTAL = THREE_D + "Ped" + SLASH;
  public static final String THREE_D_PEN = THREE_D + "pen" + SLASH;
  public static final String THREE_D_PHONE = THREE_D + "phone" + SLASH;
  public static final String THREE_D_PLANT = THREE_D + "plant" + SLASH;
  public static final String THREE_D_POLYGON = THREE_D + "polygon" + SLASH;
  public static final String THREE_D_SOFA = THREE_D + "Sofa" + SLASH;
  public static final String THREE_D_SPANDREL = THREE_D + "spandrel" + SLASH;
  public static final String THREE_D_STAPLER = THREE_D + "stapler" + SLASH;
  public static final String THREE_D_TABLE = THREE_D + "table" + SLASH;

  public static final String THREE_D_LEAP_CHAIR = THREE_D + "Leap_chair" + SLASH;
  public static final String THREE_D_LEAP_CHAIR_RES0 = THREE_D_LEAP_CHAIR + "Res0" + SLASH;
  public static final String THREE_D_LEAP_CHAIR_RES1 = THREE_D_LEAP_CHAIR + "Res1" + SLASH;
  public static final String THREE_D_LEAP_CHAIR_RES2 = THREE_D_LEAP_CHAIR + "Res2" + SLASH;
  public static final String THREE_D_LEAP_CHAIR_RES3 = THREE_D_LEAP_CHAIR + "Res3" + SLASH;
  public static final String THREE_D_LEAP_CHAIR_RES4 = THREE_D_LEAP_CHAIR + "Res4" + SLASH;
  public static final String THREE_D_LEAP_CHAIR_RES5 = THREE_D_LEAP_CHAIR + "Res5" + SLASH;
  public static final String THREE_D_WASTEPAPER_BASKET = THREE_D + "wastepaperBasket" + SLASH;
  public static final String THREE_D_IMAGES_TRANS_TEST = THREE_D_IMAGES + "TransTest" + SLASH;

  public static final String ASSET_VIEWER = RESOURCES + "asset_viewer" + SLASH;
  public static final String ASSET_VIEWER_MANUAL = ASSET_VIEWER + "manual" + SLASH;
  public static final String CATALOG = RESOURCES + "catalog" + SLASH;
  public static final String COM = RESOURCES + "com" + SLASH;
  public static final String CONSTANT_FINISHES = RESOURCES + "constantFinishes" + SLASH;
  /**
   * CONSTANT_FINISHES already ends in SLASH, so the extra SLASH here gives two separators before
   * clay.
   */
  public static final String CLAY = CONSTANT_FINISHES + SLASH + "clay" + SLASH;
  public static final String CURSORS = RESOURCES + "cursors" + SLASH;
  public static final String CURSORS_CHECKBOX_IMAGES = CURSORS + "checkboxImages" + SLASH;
  public static final String CUSTOM_IMAGES = RESOURCES + "custom_images" + SLASH;
  public static final String CUSTOM_IMAGES_SYSTEM = CUSTOM_IMAGES + "System" + SLASH;
  public static final String CUSTOM_IMAGES_USER = CUSTOM_IMAGES + "User" + SLASH;
  public static final String CUSTOM_OBJECT_EDITOR = RESOURCES + "customObjectEditor" + SLASH;
  public static final String CUTLIST = RESOURCES + "cutlist" + SLASH;
  public static final String CUTLIST_IMAGES = CUTLIST + "images" + SLASH;
  public static final String DATABASE = RESOURCES + "database" + SLASH;
  public static final String DATABASE_FRAME_STYLE = DATABASE + "frameStyle" + SLASH;
  public static final String DEFAULT_ATTR_INTERFACES = RESOURCES + "defaultAttrInterfaces" + SLASH;
  public static final String DXF_DATA = RESOURCES + "dxfdata" + SLASH;
  public static final String DXF_DATA_BACKUP = DXF_DATA + "backup" + SLASH;
  public static final String DXF_DATA_EXPORT = DXF_DATA + "export" + SLASH;

  public static final String HELP = RESOURCES + "help" + SLASH;
  public static final String ICE_2D_ICONS = RESOURCES + "ice2dicons" + SLASH;
  public static final String ICE_2D_ICONS_SOLUTION_ICONS = ICE_2D_ICONS + "solutionIcons" + SLASH;
  public static final String ICE_2D_ICONS_SPLASHES = ICE_2D_ICONS + "splashes" + SLASH;
  public static final String ICE_CAD = RESOURCES + "IceCad" + SLASH;
  public static final String ICE_CAD_BLOCKS = ICE_CAD + "blocks" + SLASH;
  public static final String ICE_CAD_CAD_ICONS = ICE_CAD + "CADIcons" + SLASH;
  public static final String ICE_CAD_CURSORS = ICE_CAD + "cursors" + SLASH;
  public static final String ICE_CAD_SOLUTIONS = ICE_CAD + "solutions" + SLASH;

  public static final String IMAGES = RESOURCES + "images" + SLASH;
  /**
   * A file rather than a folder, so it ends with the file name and no separator; the same holds
   * for each constant below whose value ends in a file extension.
   */
  public static final String IMAGE_NOT_FOUND = IMAGES + "image_not_found.jpg";
  public static final String IMAGES_COLORS = IMAGES + "colors" + SLASH;
  public static final String IMAGES_DYNAMIC_COLORS = IMAGES + "dynmaicColors" + SLASH;
  public static final String IMAGES_ICONS = IMAGES + "icons" + SLASH;
  public static final String IMAGES_ICONS_LAYERS_WINDOW = IMAGES_ICONS + "LayersWindow" + SLASH;
  public static final String IMAGES_LIGHTMAP_FILTERS = IMAGES + "lightmap_filters" + SLASH;
  public static final String INSTALL4J = RESOURCES + "install4j" + SLASH;
  public static final String PANEL_TEXTURES = RESOURCES + "PanelTextures" + SLASH;
  public static final String PRODUCT_PARTS = RESOURCES + "ProductParts" + SLASH;
  public static final String PRODUCT_PARTS_ACCESSORIES = PRODUCT_PARTS + "Accessories" + SLASH;
  public static final String PRODUCT_PARTS_ALBERTSONS = PRODUCT_PARTS + "Albertsons" + SLASH;
  public static final String ALBERTSONS_SPLASH_SCREEN = PRODUCT_PARTS_ALBERTSONS + "splashscreen"
  + SLASH;
  public static final String PRODUCT_PARTS_ARCHITECTURAL = PRODUCT_PARTS + "Architectural" + SLASH;
  public static final String ARCHITECTURAL_IMAGES = PRODUCT_PARTS_ARCHITECTURAL + "images" + SLASH;
  public static final String ARCHITECTURAL_DOORS = PRODUCT_PARTS_ARCHITECTURAL + "Doors" + SLASH;
  public static final String ARCHITECTURAL_WINDOWS = PRODUCT_PARTS_ARCHITECTURAL + "Windows"
  + SLASH;
  public static final String ARCHITECTURAL_ELECTRICAL = PRODUCT_PARTS_ARCHITECTURAL + "Electrical"
  + SLASH;
  public static final String ARCHITECTURAL_DOORS_IMAGES = ARCHITECTURAL_DOORS + "images" + SLASH;
  public static final String ARCHITECTURAL_WINDOWS_IMAGES = ARCHITECTURAL_WINDOWS + "images"
  + SLASH;
  public static final String ARCHITECTURAL_ELECTRICAL_IMAGES = ARCHITECTURAL_ELECTRICAL + "images"
  + SLASH;
  public static final String PRODUCT_PARTS_HUBBLE = PRODUCT_PARTS + "Hubble" + SLASH;
  public static final String HUBBLE_IMAGES = PRODUCT_PARTS_HUBBLE + "images" + SLASH;
  public static final String PRODUCT_PARTS_MODULAR_ELECTRICAL = PRODUCT_PARTS
  + "Modular_Electrical" + SLASH;
  public static final String MODULAR_ELECTRICAL_IMAGES = PRODUCT_PARTS_MODULAR_ELECTRICAL
  + "images" + SLASH;
  public static final String PRODUCT_PARTS_PANDUIT = PRODUCT_PARTS + "Panduit" + SLASH;
  public static final String PANDUIT_3D = PRODUCT_PARTS_PANDUIT + "3D" + SLASH;
  public static final String PANDUIT_2D = PRODUCT_PARTS_PANDUIT + "2D" + SLASH;
  public static final String PRODUCT_PARTS_DCD = PRODUCT_PARTS + "DataCenter" + SLASH;
  public static final String DCD_IMAGES = PRODUCT_PARTS_DCD + "images" + SLASH;
  public static final String DCD_3D = PRODUCT_PARTS_DCD + "3D" + SLASH;
  // material path
  public static final String PRODUCT_PARTS_3D_TEXTURES = RESOURCES + "3d" + SLASH + "images"
  + SLASH + "textures" + SLASH;
  public static final String PRODUCT_PARTS_WRIGHTLINE = PRODUCT_PARTS + "Wrightline" + SLASH;
  public static final String WRIGHTLINE_PROFILE = PRODUCT_PARTS_WRIGHTLINE + "profile" + SLASH;
  public static final String WRIGHTLINE_ACCESSORY = PRODUCT_PARTS_WRIGHTLINE + "Accessory" + SLASH;
  public static final String WRIGHTLINE_PROFILE_SEATING = WRIGHTLINE_PROFILE + "Seating" + SLASH;
  public static final String WRIGHTLINE_ACCESSORY_LCD_MONITOR_IMAGES = WRIGHTLINE_ACCESSORY
  + "LCDMonitorImages" + SLASH;
  public static final String WRIGHTLINE_ACCESSORY_LCD_MONITOR_IMAGES_ICE_MONITOR_IMAGES = WRIGHTLINE_ACCESSORY_LCD_MONITOR_IMAGES
  + "IceMonitorImages" + SLASH;
  public static final String WRIGHTLINE_PROFILE_FINISHES = WRIGHTLINE_PROFILE + "Finishes" + SLASH;
  public static final String QUOTE = RESOURCES + "quote" + SLASH;
  public static final String QUOTE_TMP = QUOTE + SLASH + "tmp" + SLASH;
  public static final String QUOTE_BARCODES = QUOTE + "barcodes" + SLASH;
  public static final String QUOTE_CACHE = QUOTE + "cache" + SLASH;
  public static final String QUOTE_CODE_TEST = QUOTE + "CodeTest" + SLASH;
  public static final String QUOTE_CUSTOM_XSL = QUOTE + "customXSL" + SLASH;
  public static final String QUOTE_EXTRUSION_TEST = QUOTE + "ExtrusionTest" + SLASH;
  public static final String QUOTE_IMAGES = QUOTE + "images" + SLASH;
  public static final String QUOTE_MANUFACTURING_TEST = QUOTE + "ManufacturingTest" + SLASH;
  public static final String QUOTE_PANEL_TEST = QUOTE + "PanelTest" + SLASH;
  public static final String QUOTE_PLAIN = QUOTE + "plain" + SLASH;
  public static final String QUOTE_REPORT_XML = QUOTE + "reportXML" + SLASH;
  public static final String QUOTE_SCREENSHOTS = QUOTE + "screenshots" + SLASH;
  public static final String QUOTE_TEKNION = QUOTE + "teknion" + SLASH;
  public static final String QUOTE_TEST = QUOTE + "test" + SLASH;
  public static final String SOUNDS = RESOURCES + "sounds" + SLASH;
  public static final String STYLE_EDITOR_IMAGES = RESOURCES + "StyleEditorImages" + SLASH;
  public static final String SVG = RESOURCES + "svg" + SLASH;
  public static final String SVG_BALL = SVG + "ball" + SLASH;
  public static final String SVG_CHAIR = SVG + "chair" + SLASH;
  public static final String SVG_DEBUG = SVG + "debug" + SLASH;
  public static final String SVG_ICE_ICONS = SVG + "iceIcons" + SLASH;
  public static final String MISSING_GRAPHIC = SVG_ICE_ICONS + "Missing_Graphic.svg";
  public static final String SVG_PARTS = SVG + "parts" + SLASH;
  public static final String SVG_PED = SVG + "ped" + SLASH;
  public static final String SVG_SAMPLES = SVG + "samples" + SLASH;
  public static final String SVG_TABLE = SVG + "table" + SLASH;
  public static final String SVG_WALLS = SVG + "walls" + SLASH;
  public static final String TEMPLATE = RESOURCES + "template" + SLASH;
  public static final String FILES = RESOURCES + "files" + SLASH;
  public static final String FILES_TEST_FILES = FILES + "Test Files" + SLASH;
  public static final String FILES_FILES_FOR_READ_FILE_TEST = FILES + "FilesForReadFileTest"
  + SLASH;
  // specific file paths used in the code
  public static final String PATH_ICEBOX_ICON_PNG = ICE_2D_ICONS + "icebox_icon.png";
  public static final String PATH_IMAGES_WHITE_JPG = IMAGES + "White.jpg";
  public static final String PATH_THREE_D_NO_MATERIAL_JPG = THREE_D + "NoMaterial.jpg";
  public static final String PATH_THREE_D_POLYGON_WALL_LIGHT_MAP_FINAL4_JPG = THREE_D_POLYGON
  + "WallLightMap_Final4.jpg";
  public static final String PATH_ICE_2D_ICONS_SOLUTION_ICONS_ICE_CLOSED_FOLDER_PNG = ICE_2D_ICONS_SOLUTION_ICONS
  + "ice_closed_folder.png";
  public static final String PATH_ICE_2D_ICONS_SOLUTION_ICONS_ICE_FOLDER_OPEN_PNG = ICE_2D_ICONS_SOLUTION_ICONS
  + "ice_folder_open.png";
  public static final String PATH_ICE_2D_ICONS_SOLUTION_ICONS_ICE_FOLDER_PNG = ICE_2D_ICONS_SOLUTION_ICONS
  + "ice_folder.png";
  public static final String PATH_ICE_2D_ICONS_SOLUTION_ICONS_LEAF_ICON_PNG = ICE_2D_ICONS_SOLUTION_ICONS
  + "leaf_icon.png";
  public static final String PATH_ICE_2D_ICONS_ALERT_PNG = ICE_2D_ICONS + "alert.png";
  public static final String PATH_IMAGES_ICONS_CATALOG_MANAGER_BANNER = IMAGES_ICONS
  + "Catalog_Manager_Banner.png";
  public static final String PATH_IMAGES_ICONS_EYE_PNG = IMAGES_ICONS + "eye.png";
  public static final String PATH_IMAGES_ICONS_LOCK_PNG = IMAGES_ICONS + "lock.png";
  public static final String PATH_IMAGES_ICONS_EYE3D_PNG = IMAGES_ICONS + "eye3d.png";
  public static final String PATH_IMAGES_ICONS_LAYERS_WINDOW_ADD_PNG = IMAGES_ICONS_LAYERS_WINDOW
  + "add.png";
  public static final String PATH_IMAGES_ICONS_LAYERS_WINDOW_REMOVE_PNG = IMAGES_ICONS_LAYERS_WINDOW
  + "remove.png";
  public static final String PATH_IMAGES_ICONS_LAYERS_WINDOW_UP_ARROW_PNG = IMAGES_ICONS_LAYERS_WINDOW
  + "up_arrow.png";
  public static final String PATH_IMAGES_ICONS_LAYERS_WINDOW_DOWN_ARROW_PNG = IMAGES_ICONS_LAYERS_WINDOW
  + "down_arrow.png";
  public static final String PATH_QUOTE_TEST_SAVE_ICE = QUOTE_TEST + "save.ice";
  public static final String PATH_QUOTE_TEST_FILE_TO_TEST_1_CVS = QUOTE_TEST + "FileToTest1.csv";
  public static final String PATH_QUOTE_TEST_FILE_TO_TEST_2_CVS = QUOTE_TEST + "FileToTest2.csv";
  public static final String PATH_QUOTE_TEST_CSV_CONFIG_COST_TEST_SAVELOAD_CFG = QUOTE_TEST
  + "csv_config_cost_test_saveload.cfg";
  public static final String PATH_COM_COM_JPG = COM + "COM.JPG";
  public static final String PATH_THREE_D_COM_JPG = THREE_D + "com.jpg";
  public static final String PATH_CUTLIST_BLANK_HTM = CUTLIST + "blank.htm";
  public static final String PATH_QUOTE_WAIT_HTM = QUOTE + "wait.htm";
  public static final String PATH_QUOTE_DEFAULT_SHIPPABLE_CFG = QUOTE + "default_shippable.cfg";
  public static final String PATH_QUOTE_GLASS_REPORT_CFG = QUOTE + "glassReport.cfg";
  public static final String PATH_QUOTE_COMFAB_REPORT_CFG = QUOTE + "comFabricReport.cfg";
  public static final String PATH_QUOTE_BARCODE_BIG_JPEG = QUOTE + "barcode_big.jpeg";
  public static final String PATH_PRODUCT_PALETTE_OPEN_FOLDER_SMALL_PNG = ICE_2D_ICONS_SOLUTION_ICONS
  + "ProductPalette_open_folder_small.png";
  public static final String PATH_PRODUCT_PALETTE_OPEN_FOLDER_LARGE_PNG = ICE_2D_ICONS_SOLUTION_ICONS
  + "ProductPalette_open_folder_large.png";
  public static final String PATH_PRODUCT_PALETTE_CLOSE_FOLDER_SMALL_PNG = ICE_2D_ICONS_SOLUTION_ICONS
  + "ProductPalette_close_folder_small.png";
  public static final String PATH_IMAGES_ICONS_ALERT_PNG = ICE_2D_ICONS + "alert_sm.png";
  public static final String PATH_IMAGES_ICONS_NOT_AVAILABLE = ICE_2D_ICONS
  + "not_available_large.png";

  public static final String IMAGES_WIZARDS = IMAGES + "wizards" + SLASH;
  public static final String IMAGES_WIZARDS_DXF_IMPORT_START = IMAGES_WIZARDS + "dxf_start.png";
  public static final String IMAGES_WIZARDS_DXF_IMPORT_SIDEIMAGE = IMAGES_WIZARDS + "dxf_sidebar.png";
  public static final String IMAGES_WIZARDS_DXF_IMPORT_SCALE = IMAGES_WIZARDS + "scale.png";
  public static final String IMAGES_WIZARDS_DXF_IMPORT_ORIGIN = IMAGES_WIZARDS + "origin.png";
  public static final String IMAGES_WIZARDS_DXF_IMPORT_LAYERS = IMAGES_WIZARDS + "dxf_layers.png";
  
  public static final String IMAGES_WIZARDS_INSTASIF_SIDEIMAGE = IMAGES_WIZARDS + "sif_sidebar.png";
  
  public static final String IMAGES_WIZARDS_INSTABLOCK_CONFIG = IMAGES_WIZARDS + "instablock_config.png";
  public static final String IMAGES_WIZARDS_INSTABLOCK_INFO = IMAGES_WIZARDS + "info.png";
  public static final String IMAGES_WIZARDS_INSTABLOCK_ERROR = IMAGES_WIZARDS + "error.png";
  public static final String IMAGES_WIZARDS_INSTABLOCK_WARNING = IMAGES_WIZARDS + "warning.png";
  
  /**
   * These IFC wizard constants point at the same image files as the DXF import ones above, so
   * replacing one of those images changes both wizards.
   */
  public static final String IMAGES_WIZARDS_IFC_IMPORT_SIDEIMAGE = IMAGES_WIZARDS + "dxf_sidebar.png";
  public static final String IMAGES_WIZARDS_IFC_IMPORT_SCALE = IMAGES_WIZARDS + "scale.png";
  public static final String IMAGES_WIZARDS_IFC_IMPORT_ORIGIN = IMAGES_WIZARDS + "origin.png";
  public static final String IMAGES_WIZARDS_IFC_IMPORT_LAYERS = IMAGES_WIZARDS + "dxf_layers.png"; 
  
  /**
   * The blender subfolder has no constant of its own, so each of these paths spells it out with
   * SLASH.
   */
  public static final String IMAGES_WIZARDS_BLENDER_IMPORT_IFC_SIDEIMAGE = IMAGES_WIZARDS + "blender" + SLASH + "import_ifc_sidebar.png";
  public static final String IMAGES_WIZARDS_BLENDER_IMPORT_SKP_SIDEIMAGE = IMAGES_WIZARDS + "blender" + SLASH + "import_skp_sidebar.png";
  public static final String IMAGES_WIZARDS_BLENDER_IMPORT_DWG3D_SIDEIMAGE = IMAGES_WIZARDS + "blender" + SLASH + "import_dwg_sidebar.png";
  public static final String IMAGES_WIZARDS_BLENDER_IMPORT_I3DX_SIDEIMAGE = IMAGES_WIZARDS + "blender" + SLASH + "import_i3dx_sidebar.png";  
  
  public static final String IMAGES_WIZARDS_SHADING_PITCH_IMPORT_START = IMAGES_WIZARDS + "blender" + SLASH + "shading_pitch.png";
  public static final String IMAGES_WIZARDS_BLENDER_SHADING_PROGRESS = IMAGES_WIZARDS + "blender" + SLASH + "shadingProgress.gif";
  public static final String IMAGES_WIZARDS_BLENDER_SHADING_COMPLETE = IMAGES_WIZARDS + "blender" + SLASH + "checkmark.png";
  
  public static final String PATH_QUOTE_DEFAULT_QUOTE_CFG = QUOTE + "default_quote.cfg";
  public static final String PATH_QUOTE_DEFAULT_MANUFACTURING_CFG = QUOTE + "default_manufacturing.cfg";
  public static final String PATH_QUOTE_DEFAULT_STATE_CFG = QUOTE + "default_state.cfg";
  public static final String PATH_QUOTE_DEFAULT_EXTRUSION_CUTLIST_CFG = QUOTE + "default_extrusioncutlist.cfg";
  public static final String PATH_QUOTE_DEFAULT_PANEL_CUTLIST_CFG = QUOTE + "default_panelcutlist.cfg";
  public static final String PATH_QUOTE_PLAIN_DATA_XML = QUOTE_PLAIN + "data.xml";
  public static final String PATH_QUOTE_NA_GIF = QUOTE + "na.gif";
  public static final String PATH_QUOTE_BLANK_HTM = QUOTE + "blank.htm";
  public static final String PATH_THREE_D_IMAGES_VLAD_SHADOW4_TGA = THREE_D_IMAGES
  + "VladShadow4.tga";
  public static final String PATH_THREE_D_IMAGES_TRANS_TEST_REBUILDING_3D_TGA = THREE_D_IMAGES_TRANS_TEST
  + "Rebuilding3D.tga";

  /**
   * These files sit directly in the resource root, so they are built from RESOURCES with no
   * subfolder.
   */
  public static final String PATH_HELP_HTM = RESOURCES + "help.htm";
  public static final String PATH_REGISTRATION_HELP_TEMPLATE_HTM = RESOURCES
  + "registration_help_template.htm";
  public static final String PATH_REGISTRATION_HELP = RESOURCES + "registration_help.htm";
  public static final String PATH_TEMP_TXT = RESOURCES + "temp.txt";
  public static final String PATH_HELP_ICE_RENDER_PDF = HELP + "ICErender_Help.pdf";

  /**
   * Two folder levels in one constant; no separate constant names the ICErender folder itself.
   */
  public static final String ICERENDER_ICONS = RESOURCES + "ICErender" + SLASH + "User_Lights"
  + SLASH;

  // navigation tree icons
  public static final String PATH_NAVIGATION_EXPAND_ICON_GIF = ICE_2D_ICONS_SOLUTION_ICONS
  + "expanded.gif";
  public static final String PATH_NAVIGATION_COLAPSE_ICON_GIF = ICE_2D_ICONS_SOLUTION_ICONS
  + "collapsed.gif";
  public static final String PATH_NAVIGATION_PLAIN_FOLDER_ICON_PNG = ICE_2D_ICONS_SOLUTION_ICONS
  + "folder_plain.png";
  public static final String PATH_NAVIGATION_PLAIN_FOLDER_LARGE_ICON_PNG = ICE_2D_ICONS_SOLUTION_ICONS
  + "folder_plain2.png";

  // all the light accessories paths contained here
  public static final String PATH_LIGHT_ACCESSORIES = THREE_D + "lights" + SLASH;
  public static final String PATH_LIGHT_ACCESSORIES_DESK_LAMP = PATH_LIGHT_ACCESSORIES + "desklamp"
  + SLASH;
  public static final String PATH_LIGHT_ACCESSORIES_FLOOR_LAMP = PATH_LIGHT_ACCESSORIES + "floorlamp"
  + SLASH;
  public static final String PATH_LIGHT_ACCESSORIES_CEILING = PATH_LIGHT_ACCESSORIES + "ceiling"
  + SLASH;
  public static final String PATH_LIGHT_ACCESSORIES_WALL = PATH_LIGHT_ACCESSORIES + "wall" + SLASH;

  // -----------------------------------------
  // UATF [s]
  // -----------------------------------------
  public static final String UATF_ROOT = "resources\\UATF\\";

  /**
   * Unlike the constants above, the UATF paths are literal strings with backslashes and a relative
   * resources root, so they use neither SLASH nor ICE_RESOURCES; because they start with
   * resources, passing them through wrap prefixes the installation directory when one is set.
   */
  public static final String UATF_IMAGE_ROOT = "resources\\UATF\\images\\";
  public static final String UATF_ICE_ICON = "resources\\UATF\\images\\icebox_icon.png";

  public static final String UATF_SCRIPTEDITOR_ICONS = "resources\\UATF\\images\\scriptEditor\\";
  public static final String UATF_SCRIPTEDITOR_PLAY = "resources\\UATF\\images\\scriptEditor\\play.png";
  public static final String UATF_SCRIPTEDITOR_PLAYALL = "resources\\UATF\\images\\scriptEditor\\play_all.png";
  public static final String UATF_SCRIPTEDITOR_STOP = "resources\\UATF\\images\\scriptEditor\\stop.png";
  public static final String UATF_SCRIPTEDITOR_RECORD = "resources\\UATF\\images\\scriptEditor\\record.png";
  public static final String UATF_SCRIPTEDITOR_REWIND = "resources\\UATF\\images\\scriptEditor\\rewind.png";
  public static final String UATF_SCRIPTEDITOR_ADD = "resources\\UATF\\images\\scriptEditor\\add.png";

  // ---------------
  // UATF [e]
  // ---------------

  public static final String LOCAL_CATALOG_ROOT = "catalogData";
  /**
   * Computed once at class load from FileUtilities.getUserRegistrationDirectory, with the folder
   * name appended and no separator added here; an exception from that call fails initialization of
   * Path itself and surfaces as ExceptionInInitializerError on first use.
   */
  public static final String USER_STYLE_PATH = FileUtilities.getUserRegistrationDirectory()
  + "UserStyles" + SLASH;
  public static final String MOST_RECENT_FILES_LIST_PATH = FileUtilities.getUserRegistrationDirectory()
  + "RecentlyOpenedFiles.properties";

  // custom object editor paths
  public static final String PATH_CUSTOM_OBJECT_ROTATEX = CUSTOM_OBJECT_EDITOR + "rotateX.png";
  public static final String PATH_CUSTOM_OBJECT_ROTATEY = CUSTOM_OBJECT_EDITOR + "rotateY.png";
  public static final String PATH_CUSTOM_OBJECT_ROTATEZ = CUSTOM_OBJECT_EDITOR + "rotateZ.png";
  public static final String PATH_CUSTOM_OBJECT_NUDGEX = CUSTOM_OBJECT_EDITOR + "nudgeX.png";
  public static final String PATH_CUSTOM_OBJECT_NUDGEY = CUSTOM_OBJECT_EDITOR + "nudgeY.png";
  public static final String PATH_CUSTOM_OBJECT_NUDGEZ = CUSTOM_OBJECT_EDITOR + "nudgeZ.png";

  // panel icons
  public static final String PATH_DIALOG_WARNING_ICON = ICE_2D_ICONS + "dialog_alert.png";

  // manual paths
  public static final String PATH_HELP_MANUAL = "manual" + SLASH;
  /**
   * Relative to the working directory, not to RESOURCES, since PATH_HELP_MANUAL does not start
   * from the resource root; wrap leaves it as it is because it does not begin with resources.
   */
  public static final String PATH_WHATS_NEW = PATH_HELP_MANUAL + "whatsnew" + SLASH;

  // shipping
  public static final String PATH_SHIPPING = getResourceLocation() + "shipping" + SLASH;

  // Custom object
  public static final String CUSTOM_ENTITY_MARKER_SVG = SVG + "2D_marker.svg";
  public static final String CUSTOM_ENTITY_MARKER_ASE = THREE_D + "3D marker.ASE";

  /**
   * Like the catalog descriptor and updater constants after it, relative and not under RESOURCES,
   * so it resolves against the working directory and wrap does not alter it.
   */
  public static final String CATALOG_MANAGER_PROPERTIES = "Property_Files" + SLASH + "ui" + SLASH
  + "catalog_manager.xml";
  public static final String CATALOG_LOCAL_DESCRIPTOR_LOCATION = "versions.xml";
  public static final String CATALOG_AUTO_UPDATER = "updater" + SLASH + ".install4j" + SLASH
  + "catalogAutoUpdater.exe";

  public static final String LEGACY_ICE_MESSAGE_XML_LOCATION = RESOURCES + "legacyMessage.xml";
  public static final String LEGACY_TYPICAL_MESSAGE_XML_LOCATION = RESOURCES + "legacyTypicalMessage.xml";

  /**
   * RESOURCES ends in SLASH, and each floor and sky constant adds SLASH before and after its
   * folder name, so separators double at every level: with a / separator and no ICE_RESOURCES,
   * ICE_FLOOR_IMAGES is resources//floors//images/.
   */
  public static final String ICE_FLOOR_RESOURCES = RESOURCES + SLASH + "floors" + SLASH;
  public static final String ICE_FLOOR_IMAGES = ICE_FLOOR_RESOURCES + SLASH + "images" + SLASH;
  public static final String ICE_FLOOR_USER_IMAGES = ICE_FLOOR_RESOURCES + SLASH + "userImages"
  + SLASH;
  public static final String ICE_FLOOR_ASE = ICE_FLOOR_RESOURCES + SLASH + "ase" + SLASH;
  public static final String ICE_FLOOR_TEMP = ICE_FLOOR_RESOURCES + SLASH + "temp" + SLASH;

  public static final String ICE_SKY_RESOURCES = RESOURCES + SLASH + "sky" + SLASH;
  public static final String ICE_SKY_IMAGES = ICE_SKY_RESOURCES + SLASH + "images" + SLASH;
  public static final String ICE_SKY_ASE = ICE_SKY_RESOURCES + SLASH + "ase" + SLASH;

  /**
   * In that same case ICE_FLOOR_TEMP is resources//floors//temp/, so this becomes
   * resources//floors//temp//flippedFinal.jpg.
   */
  public static final String ICE_FLOORS_TEMP_FLIPPED_FINAL = ICE_FLOOR_TEMP + SLASH
  + "flippedFinal.jpg";

  public static final String ICE_SKY_IMAGES_GRADIANT_SKY = ICE_SKY_IMAGES + SLASH + "GradientSky.jpg";
  public static final String ICE_SKY_IMAGES_SKY = ICE_SKY_IMAGES + SLASH + "Sky.jpg";
  public static final String ICE_SKY_IMAGES_BLISS_SKY = ICE_SKY_IMAGES + SLASH + "BlissSky.jpg";
  //walls
  public static final String PRODUCT_PARTS_LANMEREX = PRODUCT_PARTS + "Lanmerex" + SLASH;
  /**
   * Built from PRODUCT_PARTS_LANMEREX just above, which the finishes and electrical constants
   * further down also extend.
   */
  public static final String LANMEREX_WALLS = PRODUCT_PARTS_LANMEREX + "Walls" + SLASH;
  public static final String LANMEREX_WALLS_CAD = LANMEREX_WALLS + "CAD" + SLASH;

  //frame styles
  public static final String USER_FRAMESTYLE_FOLDER_NAME = USER_STYLE_PATH + ProductPaletteUtilities.getProductPaletteUserISFRoot();

  // lanmerex quote corporate logo
  public static final String PATH_QUOTE_LANMEREX_LOGO_GIF = QUOTE + "lanmerex_logo.gif";

  public static final String LANMEREX_FINISHES = PRODUCT_PARTS_LANMEREX + "finishes" + SLASH;
  public static final String LANMEREX_ELECTRICAL = PRODUCT_PARTS_LANMEREX + "Electrical" + SLASH;
  public static final String LANMEREX_ELECTRICAL_IMAGES = LANMEREX_ELECTRICAL + "images" + SLASH;

  public static final String WALLS = THREE_D + "walls" + SLASH;
  public static final String MOULDINGS = WALLS + "moulding" + SLASH;
  
  // local application data paths
  // WARNING: create the folders before creating subfolders ( EX: ICE_LOCAL_APPLICATION_DATA_FOLDER + "ICEBox" + SLASH + "Plug-ins" + SLASH)
  public static final String ICESCAPES_DATA_FILE = "ICEscapesData.xml";
  public static final String ICESCAPE_DATA_FILE = "ICEscapeData.xml";
  /**
   * System.getenv returns null when LOCALAPPDATA is not set, and string concatenation turns that
   * into the text null, giving null\ICE\ on Windows rather than failing; the variable is read only
   * once, at class load.
   */
  public static final String ICE_LOCAL_APPLICATION_DATA_FOLDER = System.getenv("LOCALAPPDATA")+ SLASH+"ICE" + SLASH;
  public static final String ICE_BOX_LOCAL_APPLICATION_DATA_FOLDER = ICE_LOCAL_APPLICATION_DATA_FOLDER + "ICEBox" + SLASH;
  public static final String ICE_BOX_PLUGINS_LOCAL_APPLICATION_DATA_FOLDER = ICE_BOX_LOCAL_APPLICATION_DATA_FOLDER + "Plug-ins" + SLASH;

  // Notifications
  public static final String AUTHORED_NOTIFICATIONS = RESOURCES + SLASH+"notifications" + SLASH;
  /**
   * Like AUTHORED_NOTIFICATIONS above and ICE_LIBRARIES below, the extra SLASH after RESOURCES
   * gives two separators before the folder name.
   */
  public static final String ICE_SHEET_CONFIGURATIONS = RESOURCES + SLASH+"ICEsheet" + SLASH;
  // Libraries
  public static final String ICE_LIBRARIES = RESOURCES + SLASH+"Libraries" + SLASH;
  
  /**
   * Zip entry names separate folders with a forward slash on every platform, so this stays fixed
   * where SLASH would give a backslash on Windows.
   */
  public static final String ZIP_ENTRY_PATH_SEPARATOR = "/";
  
  // shortcut methods
  public final static String getQuoteXMLFile() {
    // Reads LoadConstants.UNIQUE_NAME at each call rather than at class load, so a name set after
    // Path is loaded still takes effect.
    if (LoadConstants.UNIQUE_NAME != null) {
      // With UNIQUE_NAME abc this yields QUOTE followed by data_abc.xml; with no name every caller
      // gets the single shared data.xml in QUOTE.
      return QUOTE + "data_" + LoadConstants.UNIQUE_NAME + ".xml";
    } else {
      return QUOTE + "data.xml";
    }
  }
  /**
   * Returns a bare file name with no folder, so where the file lands depends on how the caller
   * resolves it; with UNIQUE_NAME abc the name is tempSifOut_abc.sif.
   */
  public final static String getTempSIFFile() {
    if (LoadConstants.UNIQUE_NAME != null) {
      return "tempSifOut_" + LoadConstants.UNIQUE_NAME + ".sif";
    } else {
      return "tempSifOut.sif";
    }
  }
  /**
   * Follows getTempSIFFile: a bare name, suffixed with UNIQUE_NAME when set, so abc gives
   * tempSIFCheck_abc.temp and no name gives tempSIFCheck.temp.
   */
  public final static String getTempCheckSIFFile() {
    if (LoadConstants.UNIQUE_NAME != null) {
      return "tempSIFCheck_" + LoadConstants.UNIQUE_NAME + ".temp";
    } else {
      return "tempSIFCheck.temp";
    }
  }
}
