/*
 * Gathers String constants in one interface so that classes sharing it use the same spellings.
 * Every field is implicitly public, static and final whether or not it says so, and each is a
 * compile-time constant, so code that uses one has the text copied in when it is compiled; after
 * changing a value, the classes that use it must be rebuilt to see the new text.
 */
package net.lanmerex.icelib.filehandling;

/**
 * UserConfigurationConstants.java
 * <br>
 * This is a static commonly used references interface.
 */
public interface UserConfigurationConstants
{
    /**
     * These six values are single lowercase words, unlike the capitalized, underscore-joined
     * values of most constants below.
     */
    final static String STRING = "string";
    final static String INTEGER = "integer";
    final static String FLOAT = "float";
    final static String BOOLEAN = "boolean";
    final static String OPTION = "option";
    final static String LINEAR_UNIT = "linearunit";

    // The default snap spacing
    final static String SNAP_STRENGTH = "Default_Snap_Strength";

    // Configuration of the snapping and perpendicular system.
    final static String SNAP = "Snap";
    /**
     * ORTHO and ORTHO_ANGLE hold different strings, so neither can stand in for the other in a
     * lookup.
     */
    final static String ORTHO = "Ortho";

    final static String ORTHO_ANGLE = "Ortho_Angle";

    final static String WARNING_ON_OFF = "Warning_On_Off";

    final static String WARNING_REVIEWABLE = "Reviewable_Warnings";

    /**
     * The value is the plain word shown, whatever the constant's name suggests; go by the string,
     * not the identifier.
     */
    final static String WARNING_UNDEFINED = "Warnings";
    final static String WARNING_SOFT = "Soft_Warnings";
    final static String QUESTION = "Question";

    final static String PARTS = "Parts";

    /**
     * Unlike most values here this one joins its words with a space, so code that splits or builds
     * such names on underscores would not produce it.
     */
    final static String KEY_ALIKE = "Key Alike";

    // The currency symbol which will be displayed.
    final static String CURRENCY = "Currency";
    final static String DISPLAY_GRID = "Display_Grid";
    final static String GRID_SPACING = "Grid_Spacing";
    final static String CONFIRM = "Confirm";
    /**
     * This value and CATALOG differ only in the case of their first letter, so an exact comparison
     * tells them apart but equalsIgnoreCase treats them as equal.
     */
    final static String CATALOG_SELECTED = "Catalog";
    final static String SHOW_2D_TOOL_TIP = "Show_2D_Tool_Tip";

    // Graphic settings.
    final static String ANTIALIASING_SAMPLES = "Antialiasing_Samples";
    final static String DRAW_EXTRA_NODES = "Draw_Extra_Nodes";
    final static String LOW_RES_TEXTURES = "Low_Res_Textures";
    final static String REFLECTIONS = "Reflections";
    final static String CAMERA_HEIGHT_LIMIT = "Camera_Height_Limit";
    final static String SHOW_FLOOR = "Show_Auto_Floor";
    final static String USE_AUTO_LOD = "Use_Auto_LOD";
    final static String TRANSPARENCY_TICKS = "Transparency_Ticks";
    final static String SHUTOFF3D = "Automatically_Shutoff_3D";

    final static String REFLECTION_EFFECTS = "Glass_and_Other_Reflections";
    final static String PLANAR_REFLECTION_EFFECTS = "Horizontal_Surface_Reflections";
    final static String DEPTH_OF_FIELD = "Depth_of_Field";

    /**
     * TIME_STAMP_BACKUPS further down holds different text, so the two constants name separate
     * strings.
     */
    final static String SAVE_TIME_STAMPED_BACKUPS = "Save_Time_Stamped_Backups";

    final static String PARTNER_MARGIN = "Default_Partner_Margin";
    final static String CONFIRM_ON_NEW = "Confirm_On_New";
    final static String MOVE_THRESHOLD = "Move_Threshold";
    final static String CONFIRM_ON_EXIT = "Confirm_On_Exit";

    /**
     * The public modifier adds nothing in an interface, so fields with and without it are equally
     * visible.
     */
    public static final String AUTOSAVE = "AutoSave";
    public static final String ENABLE_UNDO_PURGE = "Enable_Undo_Purge";
    public static final String NUMBER_OF_UNDOS = "Number_Of_Undos";
    public static final String UNDO = "Enable_Undo";
    public static final String TIME_STAMP_BACKUPS = "AutoSave_Time-Stamp_Backups";
    /**
     * Values may contain parentheses and hyphens, so they are not plain identifiers.
     */
    public static final String IMAGELESS_QUOTE = "Quick_Quote_(no_images)";
    public static final String CHECK_FOR_MULTIPLE_AUTH_FILES = "Check_For_Multiple_Auth_Files";
    public static final String TOOLBAR_TEXT_OPTIONS = "Toolbar_Text_Options";
    /**
     * These two values are spaced phrases rather than underscore-joined names.
     */
    final static String NO_TEXT_LABEL = "No text label";
    final static String SELECTIVE_TEXT_ON_RIGHT = "Selective text on right";
    final static String ENABLE_PRICING = "Enable_Pricing";
    final static String WRITE_SYSTEM_INFO_TO_LOG = "Write_System_Info_To_Logs";
    public static final String ICECAD_VERSION = "IceCad_Version";

    final static String CATALOG = "catalog";

    final static String USE_INTERNET_LICENSING = "Use_Internet_Licensing";
    public static final String EXPORT_IMPORTED_DXF = "Export_Imported_Dxf";
    public static final String TURN_ON_NATIVE_BORDERS = "Turn_On_System_Borders_(Requires_restart)";
    public static final String ELEVATION_MARKERS_STATE = "Elevation_Markers_State";

    /**
     * The value shares no word with the constant's name, so a search by one will not find the
     * other.
     */
    public static final String USE_LEGACY_ICECAD_SAVE = "File_Integration_Disable";

    public static final String UPLOAD_CLOUD_FILES_IN_BACKGROUND = "Upload_cloud_files_in_background";
    public static final String UPLOAD_CLOUD_FILES_IN_BACKGROUND_SKIP_PROMPT = "Upload_cloud_files_in_background_(skip_prompt)";

    final static String ICECAD_DIMENSION_STYLE_DEFAULT = "ICEcadDimensionStyleDefault";
    /**
     * Like the two values just below the DXF_OPTIMIZATION line, these are full phrases with spaces
     * and a slash.
     */
    final static String ICECAD_DIMENSION_STYLE_USE_ICE_VALUE = "Use default ICE_DIM_STYLE";
    final static String ICECAD_DIMENSION_STYLE_USE_CAD_VALUE = "Use dimension style selected in CAD";

    public static final String DXF_OPTIMIZATION = "DXF_Optimization";
    public static final String USE_DXF_IMPORT_OFFSET_ON_IFC_EXPORT = "UseDXFOffsetOnIFCExport";
    public static final String USE_CURRENT_DXF_IMPORT_OFFSET_ON_IFC_EXPORT_VALUE = "Use current location of imported DXF/DWG";
    public static final String USE_ORIGINAL_DXF_IMPORT_OFFSET_ON_IFC_EXPORT_VALUE = "Use original location of imported DXF/DWG";

}
