/*
 * Collects the viewer's icons, and a few icon file paths, as interface constants, each built by
 * appending a file name to one of two directory strings taken from Path. The icons built from PATH
 * or CURSORS_PATH plus a name use the ImageIcon file-name constructor, which reads the file from
 * disk and waits until loading ends. All of them therefore load together when the interface is
 * first initialized, on whatever thread first reads a field that triggers that initialization. A
 * file that cannot be read raises no exception; the icon just reports a width and height of -1 and
 * paints nothing. Each field holds one shared instance, so every component that uses a constant
 * sees the same object.
 */
package net.lanmerex.icebox.ice2dViewer;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.lanmerex.icebox.IceBoxConstants;
import net.dalmedex.icebox.ui.IceUIController;
import net.dalmedex.icebox.utilities.Path;

/**
 * A fixed set of icons for use in components of the ICEcad viewer UI.
 */
@SuppressWarnings("serial")
public interface IconConstants {

    /**
     * The path to the directory containing the icons used in 2D view.
     */
    public static final String   PATH                                  = Path.ICE_2D_ICONS;
    
    /**
     * The path to the directory containing the Swing-compatible "cursor" images.
     */
    public static final String   CURSORS_PATH                          = Path.CURSORS;
    

    /**
     * Tool icons
     */
    public static final Icon     OPEN_ICON                             = new ImageIcon(IconConstants.PATH + "open.png");
    /**
     * The file name is appended to PATH with no separator in between, so PATH must already end in
     * one: a PATH of a/ gives a/save.png, while a PATH of a gives asave.png, a different file, and
     * the icon comes out empty.
     */
    public static final Icon     SAVE_ICON                             = new ImageIcon(IconConstants.PATH + "save.png");
    /**
     * The file-name constructor treats its argument as a plain file path, not a URL, so spaces in
     * names like this one need no escaping.
     */
    public static final Icon     SAVESCREENSHOT_ICON                   = new ImageIcon(IconConstants.PATH + "save screenshot.png");

    public static final Icon     NEW_ICON                              = new ImageIcon(IconConstants.PATH + "new.png");
    public static final Icon     EXPORT_ICON                           = new ImageIcon(IconConstants.PATH + "export.png");

    /**
     * SELECT_ICON reads move_large.png, while SELECTION_ICON in the divide-task group reads
     * move.png; the two fields are separate images despite their similar names.
     */
    public static final Icon     SELECT_ICON                           = new ImageIcon(IconConstants.PATH + "move_large.png");
    public static final Icon     ZOOM_ICON                             = new ImageIcon(IconConstants.PATH + "zoom.png");
    public static final Icon     PAN_ICON                              = new ImageIcon(IconConstants.PATH + "pan.png");
    public static final Icon     ROTATE_ICON                           = new ImageIcon(IconConstants.PATH + "rotate.png");

    public static final Icon     CUT_ICON                              = new ImageIcon(IconConstants.PATH + "cut.png");
    public static final Icon     COPY_ICON                             = new ImageIcon(IconConstants.PATH + "copy.png");
    public static final Icon     PASTE_ICON                            = new ImageIcon(IconConstants.PATH + "paste.png");

    public static final Icon     OFFSET_ICON                           = new ImageIcon(IconConstants.PATH + "offset.png");
    /**
     * This group mixes .gif and .png files; the extension is part of the file name and must match
     * the file on disk exactly, or the icon loads empty without any error.
     */
    public static final Icon     MIRROR_ICON                           = new ImageIcon(IconConstants.PATH + "mirror.gif");
    public static final Icon     EXTEND_ICON                           = new ImageIcon(IconConstants.PATH + "extend.gif");
    public static final Icon     TRIM_ICON                             = new ImageIcon(IconConstants.PATH + "trim.gif");
    public static final Icon     ERASE_ICON                            = new ImageIcon(IconConstants.PATH + "erase.png");
  
    public static final Icon     ELEVATION_ICON                        = new ImageIcon(IconConstants.PATH + "elevation.png");
    public static final Icon     CLUSTERELEVATION_ICON                 = new ImageIcon(IconConstants.PATH+"elevationCluster.png");
    public static final Icon     MULTIELEVATION_ICON                 = new ImageIcon(IconConstants.PATH+"multelevation.png");
    /**
     * The upper-case .PNG extension is used exactly as written; on a case-sensitive file system
     * the file on disk must carry the same case, or this icon reports a size of -1.
     */
    public static final Icon     RELATIVEELEVATION_ICON                = new ImageIcon(IconConstants.PATH+"elevationR.PNG");
    public static final Icon     EDITELEVATION_ICON                    = new ImageIcon(IconConstants.PATH+"editelevation.png");


    public static final Icon     PROPERTIES_ICON                       = new ImageIcon(IconConstants.PATH + "properties.png");
    public static final Icon     FINISHES_ICON                         = new ImageIcon(IconConstants.PATH + "finish_icon.png");
    
    public static final Icon     LOGO_ICON                             = new ImageIcon(IconConstants.PATH + "logo.png");

    /**
     * These zoom icons read .png files from PATH, while ZOOM_IN_CURSOR and ZOOM_OUT_CURSOR read
     * .gif files from CURSORS_PATH, so toolbar icon and cursor are separate images that can be
     * changed independently.
     */
    public static final Icon     ZOOM_IN_ICON                          = new ImageIcon(IconConstants.PATH + "zoom_in.png");
    public static final Icon     ZOOM_OUT_ICON                         = new ImageIcon(IconConstants.PATH + "zoom_out.png");
    public static final Icon     ZOOM_SELECT_ICON                      = new ImageIcon(IconConstants.PATH + "zoom_window.png");
    public static final Icon     ZOOM_ALL                              = new ImageIcon(IconConstants.PATH + "zoom_all.png");
    
    public static final Icon     CONFIRM                               = new ImageIcon(IconConstants.PATH + "checkmark.png");
    
    public static final Icon     PLANDETAIL_ICON                       = new ImageIcon(IconConstants.PATH + "plan detail.png");
    /**
     * RESET_ICON and RESET_VIEW_ICON both read reset.png, but each creates its own ImageIcon, so
     * the file is read twice and a change made through one object is not seen through the other.
     */
    public static final Icon     RESET_ICON                            = new ImageIcon(IconConstants.PATH + "reset.png");
    public static final Icon     SPIN_ICON                             = new ImageIcon(IconConstants.PATH + "spin.png");
    public static final Icon     BOOKMARK_ICON                         = new ImageIcon(IconConstants.PATH + "bookmark.png");
    public static final Icon     PLAY_ICON                             = new ImageIcon(IconConstants.PATH + "Play.png");
    public static final Icon     STOP_ICON                             = new ImageIcon(IconConstants.PATH + "Stop.png");
    public static final Icon     PIN_ICON                              = new ImageIcon(IconConstants.PATH + "PinIcon.png");
    /**
     * Like the elevation icon above, this name ends in an upper-case .PNG, which must match the
     * case of the file on disk.
     */
    public static final Icon     MARKER_ICON                              = new ImageIcon(IconConstants.PATH + "MarkerIcon.PNG");
    
    public static final Icon     REMOVE_PIN_ICON                       = new ImageIcon(IconConstants.PATH + "RemovePinIcon.png");
    public static final Icon     CUSTOMIZE_ICON                           = new ImageIcon(IconConstants.PATH + "customize.png");
    
    public static final Icon     AREA_SELECTION_ICON                              = new ImageIcon(IconConstants.PATH + "area_selection.png");
    public static final Icon     FLOOR_ICON                              = new ImageIcon(IconConstants.PATH + "Floor_Icon.png");
    public static final Icon     SKY_ICON                              = new ImageIcon(IconConstants.PATH + "Sky_Icon.png");
    
    /**
     * Reads the same reset.png as RESET_ICON into a second object; pointing this field at another
     * file changes only the reset-view image.
     */
    public static final Icon     RESET_VIEW_ICON                              = new ImageIcon(IconConstants.PATH + "reset.png");
    public static final Icon     LEVEL_VIEW_ICON                              = new ImageIcon(IconConstants.PATH + "Level_View_Icon.png");
    public static final Icon     OVERHEAD_VIEW_ICON                              = new ImageIcon(IconConstants.PATH + "Overhead_View_Icon.png");
    
    /**
     * Only the text after the last dot is the extension here; the whole string, including the
     * inner dot, must match the file name on disk.
     */
    public static final Icon     FRAME_ICON                              = new ImageIcon(IconConstants.PATH + "frame.finish.png");

    public static final Icon     ICERENDER_ICON                             = new ImageIcon(IconConstants.PATH + "ICErender.png");
    
    public static final Icon     ICERENDER_AUTO_ICON                             = new ImageIcon(IconConstants.PATH + "ICErender_auto.png");
    
    public static final Icon     ICERENDER_SETTINGS_ICON                             = new ImageIcon(IconConstants.PATH + "ICErenderSettings.png");
    
    //icons for rendering clay modes
    public static final Icon     ICE3D_CLAY_MODE_MIXED           = new ImageIcon(IconConstants.PATH + "color cube.png");
    public static final Icon     ICE3D_CLAY_MODE_MONOCHROME_GRAY = new ImageIcon(IconConstants.PATH + "gray cube.png");
    public static final Icon     ICE3D_CLAY_MODE_MONOCHROME_SEPIA= new ImageIcon(IconConstants.PATH + "sepia cube.png");
    
    public static final Icon     ICE3D_CLAY_COLOR_GRAY           = new ImageIcon(IconConstants.PATH + "gray_filter.png");
	public static final Icon 	 ICE3D_CLAY_COLOR_SEPIA          = new ImageIcon(IconConstants.PATH + "sepia_filter.png");
	
	public static final Icon 	 ICE3D_3D_STYLE_CLASSIC			 = new ImageIcon(IconConstants.PATH + "lighting_Classic_on.png");  //classic style selected
	public static final Icon 	 ICE3D_3D_STYLE_REVEAL			 = new ImageIcon(IconConstants.PATH + "lighting_Reveal_on.png");  //Reveal style selected
	/**
	 * The lighting icons in this group come from PATH like the 2D tool icons; only the file names
	 * set them apart.
	 */
	public static final Icon 	 ICE3D_LIGHTING					 = new ImageIcon(IconConstants.PATH + "lighting.png");  //Lighting Icon

    public static final Icon     DIMENSION_ICON                   = new ImageIcon(IconConstants.PATH + "dimension.png");

    public static final Icon     CREATE_CONNECTION_ICON                   = new ImageIcon(IconConstants.PATH + "create_connection.png");
    public static final Icon     AUTODIMENSION_ICON                   = new ImageIcon(IconConstants.PATH + "auto dimension.png");
    /**
     * The field name and the file name differ; the file name alone decides which image is shown,
     * so renaming the field does not affect the picture.
     */
    public static final Icon     ANGULAR_DIMENSION_ICON                   = new ImageIcon(IconConstants.PATH + "arc_dimension.png");
    public static final Icon     MEASURE_ICON                       = new ImageIcon(IconConstants.PATH + "measure.png");
    public static final Icon     TYPICAL_SOLUTION_ICON = new ImageIcon(IconConstants.PATH + "typical.png");
    
    public static final Icon     LAYER_ICON                             = new ImageIcon(IconConstants.PATH + "layers.png");
    public static final Icon     WIRE_ICON                             = new ImageIcon(IconConstants.PATH + "wire.png");
    public static final Icon     WIREFRAME_ICON                       = new ImageIcon(IconConstants.PATH + "wireframe.png");
    public static final Icon     INSTAWALL_ICON                       = new ImageIcon(IconConstants.PATH + "instawall.png");
    public static final Icon 	 SWITCHSIDES_ICON					  = new ImageIcon(IconConstants.PATH + "Switch-Sides-Icon.png");
	/**
	 * These four lines use a shorter declaration layout, but the fields are public static final
	 * Icon values built the same way as their neighbours.
	 */
	public static final Icon CONVERT_TO_FRAMESET = new ImageIcon(IconConstants.PATH + "stack_add.png");
	public static final Icon CONVERT_TO_FRAME = new ImageIcon(IconConstants.PATH + "stack_remove.png");
	public static final Icon SWITCH_TO_FRAMESET_MODE = new ImageIcon(IconConstants.PATH + "stack_fs_view.png");
	public static final Icon SWITCH_TO_FRAME_MODE = new ImageIcon(IconConstants.PATH + "stack_col_view.png");
    /**
     * Toolbar large icons
     */
    public static final Icon    NEW_LARGE_ICON                        = new ImageIcon(IconConstants.PATH + "new_large.png");
    public static final Icon    OPEN_LARGE_ICON                       = new ImageIcon(IconConstants.PATH + "open_large.png");
    public static final Icon    SAVE_LARGE_ICON                       = new ImageIcon(IconConstants.PATH + "save_large.png");
    /**
     * SAVESCREENSHOT_ICON reads save screenshot.png with a space and this field reads
     * save_screenshot.png with an underscore, so they are two distinct files and replacing one
     * image leaves the other unchanged.
     */
    public static final Icon    SAVESCREENSHOT_LARGE_ICON             = new ImageIcon(IconConstants.PATH + "save_screenshot.png");
    public static final Icon    SAVE_ALL_BOOKMARKS_LARGE_ICON         = new ImageIcon(IconConstants.PATH + "save_bookmarks.png");
    public static final Icon    PRINT_LARGE_ICON                      = new ImageIcon(IconConstants.PATH + "print_large.png");
    public static final Icon    CUT_LARGE_ICON                        = new ImageIcon(IconConstants.PATH + "cut_large.png");
    public static final Icon    COPY_LARGE_ICON                       = new ImageIcon(IconConstants.PATH + "copy_large.png");
    public static final Icon    PASTE_LARGE_ICON                      = new ImageIcon(IconConstants.PATH + "paste_large.png");
    public static final Icon    ERASE_LARGE_ICON                      = new ImageIcon(IconConstants.PATH + "erase_large.png");
    public static final Icon    REDO_LARGE_ICON                       = new ImageIcon(IconConstants.PATH + "redo_large.png");
    public static final Icon    UNDO_LARGE_ICON                       = new ImageIcon(IconConstants.PATH + "undo_large.png");
    public static final Icon    RESOLVE_LARGE_ICON                    = new ImageIcon(IconConstants.PATH + "resolve.png");
    public static final Icon    RESET_LARGE_ICON                      = new ImageIcon(IconConstants.PATH + "refresh_large.png");
    /**
     * The on and off states are two separate files; neither field can be reassigned, so showing
     * the other state means switching which constant is used.
     */
    public static final Icon    WARNINGS_ON_ICON                      = new ImageIcon(IconConstants.PATH + "warnings_on.png");
    public static final Icon    WARNINGS_OFF_ICON                     = new ImageIcon(IconConstants.PATH + "warnings_off.png");
    public static final Icon    WARNING_REVIEWABLE_ICON               = new ImageIcon(IconConstants.PATH + "warn_reviewable_small.png");
    public static final Icon    WARNING_UNDEFINED_ICON                = new ImageIcon(IconConstants.PATH + "warn_red_small.png");
    public static final Icon    WARNING_INFORMATION_ICON              = new ImageIcon(IconConstants.PATH + "warn_info_small.png");
    public static final Icon    WARNING_SOFT_ICON                     = new ImageIcon(IconConstants.PATH + "warn_yellow_small.png");
    /**
     * Declared as ImageIcon, unlike its Icon neighbours, so callers can call getImage or setImage
     * without a cast. It builds its path from Path.ICE_2D_ICONS directly, which is the same string
     * PATH holds, since PATH is assigned from that field.
     */
    public static final ImageIcon	    WARNING_SOFT_ICON_SM			  = new ImageIcon(Path.ICE_2D_ICONS + "warn_yellow_sm.png");
    public static final Icon    QUESTION_ICON                         = new ImageIcon(IconConstants.PATH + "question_small.png");
    public static final Icon    PARTS_ICON                            = new ImageIcon(IconConstants.PATH + "parts_small.png");
    public static final Icon    PROPERTIES_LARGE_ICON                 = new ImageIcon(IconConstants.PATH + "Properties_large.png");
    public static final Icon    FINISHES_LARGE_ICON                   = new ImageIcon(IconConstants.PATH + "finish_icon_large.png");
    public static final Icon    PAN_LARGE_ICON                        = new ImageIcon(IconConstants.PATH + "pan_large.png");
    /**
     * The upper-case .PNG extension must match the file on disk exactly on a case-sensitive file
     * system.
     */
    public static final Icon    BOOKMARK_LARGE_ICON                   = new ImageIcon(IconConstants.PATH + "Bookmark_large.PNG");
    public static final Icon    SHEET_EDITOR_ICON                     = new ImageIcon(IconConstants.PATH + "sheet_editor.png");
    public static final Icon    EXPORT_ICECAD_DWG_ICON                = new ImageIcon(IconConstants.PATH + "export_dwg.png");
    public static final Icon    REMOVE_ICECAD_DWG_ICON                = new ImageIcon(IconConstants.PATH + "remove_dwg.png");
    public static final Icon    GET_SKP_MODEL_ICON                = new ImageIcon(IconConstants.PATH + "3d warehouse icon.png");
    public static final Icon    REVIEW_BOARD_ICON                = new ImageIcon(IconConstants.PATH + "review-board.png");
    public static final Icon    TWO_D_ICON = new ImageIcon(IconConstants.PATH + "2D.png");    
    public static final Icon    THREE_D_ICON = new ImageIcon(IconConstants.PATH + "view3D.png");
    public static final Icon    VR_ICON = new ImageIcon(IconConstants.PATH + "ICE_VR_icon.png");
    public static final Icon    ICE_SCAPES_ICON = new ImageIcon(IconConstants.PATH + "ICEscapes_icon.png");
    public static final Icon   VR_G_ICON = new ImageIcon(IconConstants.PATH + "ICE_VR_G_icon.png");
    public static final Icon   ICE_SCAPES_G_ICON = new ImageIcon(IconConstants.PATH + "ICEscapes_G_icon.png");

    public static final Icon     VIVE_ICON = new ImageIcon(IconConstants.PATH + "vive.png");
    public static final Icon     ICEREALITY_ICON = new ImageIcon(IconConstants.PATH + "ICEreality icon.png");
    public static final Icon     ICE_SCAPES_16X16_ICON = new ImageIcon(IconConstants.PATH + "icescapes icon v2 16x16.png");

    public static final Icon     SUN_AND_SKY_ICON = new ImageIcon(IconConstants.PATH + "sun and sky icon.png");
    public static final Icon     TIME_AND_LOCATION_ICON = new ImageIcon(IconConstants.PATH + "time and location icon.png");
    public static final Icon     LIGHTING_ICON = new ImageIcon(IconConstants.PATH + "lighting icon.png");
    public static final Icon     PLAY_INACTIVE_ICON = new ImageIcon(IconConstants.PATH + "play not active.png");
    public static final Icon     STOP_INACTIVE_ICON = new ImageIcon(IconConstants.PATH + "stop not active.png");
    /**
     * PLAY_ICON and STOP_ICON above read Play.png and Stop.png, while these active and inactive
     * fields read their own four files, so each state has its own image rather than a tinted copy.
     */
    public static final Icon     PLAY_ACTIVE_ICON = new ImageIcon(IconConstants.PATH + "play active.png");
    public static final Icon     STOP_ACTIVE_ICON = new ImageIcon(IconConstants.PATH + "stop active.png");
    public static final Icon     TURTLE_ICON = new ImageIcon(IconConstants.PATH + "Turtle.png");
    public static final Icon     RABBIT_ICON = new ImageIcon(IconConstants.PATH + "Rabbit.png");
    public static final Icon     TIME_OF_DAY_ICON = new ImageIcon(IconConstants.PATH + "TimeOfDay.png");
    public static final Icon     ICE_SCAPES_MONTHS = new ImageIcon(IconConstants.PATH + "monthsOfYear.png");
    
    /**
     * Misc Icons
     */
    
    public static final Icon    CAD_ICON                        = new ImageIcon(IconConstants.PATH + "startICEcad.png");
    /**
     * QUOTE_ICON and LONG_QUOTE_ICON both read viewreport.png into two separate objects; giving
     * one a different image means changing only its file name.
     */
    public static final Icon    QUOTE_ICON                        = new ImageIcon(IconConstants.PATH + "viewreport.png");
    public static final Icon    LONG_QUOTE_ICON                        = new ImageIcon(IconConstants.PATH + "viewreport.png");
    public static final Icon    MENU_ARROW                        = new ImageIcon(IconConstants.PATH + "menu_arrow.png");
    public static final Icon    BLACK_CHECKMARK                        = new ImageIcon(IconConstants.PATH + "black_checkmark.png");
    public static final Icon    BLANK_MENU_ARROW                        = new ImageIcon(IconConstants.PATH + "blank_menu_arrow.png");
    public static final Icon    BLACK_MENU_ARROW                        = new ImageIcon(IconConstants.PATH + "black_right_arrow_10x16.png");
    
	/**
	 * The argument comes from IceBoxConstants rather than PATH, so its location is set by that
	 * class; ImageIcon has constructors for a file name, a URL, an Image and a byte array, and the
	 * compiler picks one from that constant's type.
	 */
	public static final Icon	ICEBOX_ICON	=   new ImageIcon(IceBoxConstants.ICEBOX_LABEL_IMAGE);
	
	/**
	 * Buttons
	 */
	
	public static final ImageIcon ICEBOX_IMAGE = new ImageIcon(Path.PATH_ICEBOX_ICON_PNG);
	/**
	 * The image passed in is whatever IceUIController.getScaledSquareImage returns for the given
	 * image and 31, and the call runs during interface initialization. If it throws, the interface
	 * fails to initialize with an ExceptionInInitializerError, and later reads of any field that
	 * needs initialization throw NoClassDefFoundError.
	 */
	public static final ImageIcon NEW_ICEBOX_IMAGE = new ImageIcon(IceUIController.getScaledSquareImage(
					IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE, 31));
	/**
	 * The button images are typed ImageIcon, so callers can reach getImage and the other ImageIcon
	 * methods without a cast.
	 */
	public static final ImageIcon INSERT_IMAGE = new ImageIcon(IconConstants.PATH+"insert.png");
	public static final ImageIcon DRAW_IMAGE = new ImageIcon(IconConstants.PATH+"draw.png");
	public static final ImageIcon VISIBLE_IMAGE = new ImageIcon(IconConstants.PATH+"visible.png");
	public static final ImageIcon NONVISIBLE_IMAGE = new ImageIcon(IconConstants.PATH+"non_visible.png");

	/**
	 * Cursor Icons
	 */
	public static final ImageIcon PIN_MOUSE_ICON = new ImageIcon(IconConstants.CURSORS_PATH+"PinMouseIcon.gif");
	/**
	 * Cursor images come from CURSORS_PATH, a second directory string that, like PATH, must end in
	 * a separator for the concatenation to name a file inside it; typing them as ImageIcon lets
	 * callers take the underlying Image with getImage.
	 */
	public static final ImageIcon ZOOM_IN_CURSOR = new ImageIcon(IconConstants.CURSORS_PATH+"zoom_in.gif");
	public static final ImageIcon ZOOM_OUT_CURSOR = new ImageIcon(IconConstants.CURSORS_PATH+"zoom_out.gif");
	public static final ImageIcon ZOOM_SELECT_CURSOR = new ImageIcon(IconConstants.CURSORS_PATH+"zoom_select.gif");
    public static final ImageIcon ZOOM_PENCIL_CURSOR = new ImageIcon(IconConstants.CURSORS_PATH+"pencil_icon.gif");
    /**
     * ZOOM_ROTATE_CURSOR and ROTATE_ICON both name a file called rotate.png, but from CURSORS_PATH
     * and PATH respectively, so they are different files unless both strings name the same
     * directory.
     */
    public static final ImageIcon ZOOM_ROTATE_CURSOR = new ImageIcon(IconConstants.CURSORS_PATH+"rotate.png");

    public static final ImageIcon PAN_CURSOR = new ImageIcon(IconConstants.CURSORS_PATH+"pan_cursor.png");

	public static final Icon    BOLD_ICON                        = new ImageIcon(IconConstants.PATH + "bold.gif");
	public static final Icon    ITALIC_ICON                        = new ImageIcon(IconConstants.PATH + "italic.gif");    

public static final Icon     LAYOUT_1_ICON                   = new ImageIcon(IconConstants.PATH + "layout1.png");
public static final Icon     LAYOUT_2_ICON                   = new ImageIcon(IconConstants.PATH + "layout2.png");
public static final Icon     LAYOUT_3_ICON                   = new ImageIcon(IconConstants.PATH + "layout3.png");

/**
 * The small undo, redo and resolve icons read different files from their large counterparts, so
 * small and large sizes are separate images, not scaled copies of one another.
 */
public static final Icon     REDO_ICON                   = new ImageIcon(IconConstants.PATH + "redo.png");
public static final Icon     UNDO_ICON                   = new ImageIcon(IconConstants.PATH + "undo.png");
/**
 * RESOLVE_LARGE_ICON reads resolve.png while this reads resolveCheck.png, so the two sizes can
 * show different pictures.
 */
public static final Icon     RESOLVE_ICON                   = new ImageIcon(IconConstants.PATH + "resolveCheck.png");
/**
 * PRINT_PREVIEW_WINDOW_ICON names the same print.png, but as a path string, so that file is loaded
 * once here and again wherever that string is used.
 */
public static final Icon PRINT_ICON                   = new ImageIcon(IconConstants.PATH+"print.png");
public static final Icon PAGE_SETUP_ICON                   = new ImageIcon(IconConstants.PATH+"page_setup.png");

/**
 * Title bar images
 */

public static final String RENDER_3D_WINDOW_ICON = IconConstants.PATH+"3D16.png";
/**
 * The title bar entries are plain path Strings, not icons, so nothing is loaded when the interface
 * initializes; whoever uses them loads the file, and a missing file only shows up then. LAYER_ICON
 * reads layers.png while this names layers.PNG; on a case-sensitive file system these are two
 * different files.
 */
public static final String LAYERCONTROL_WINDOW_ICON = IconConstants.PATH+"layers.PNG";
public static final String QUOTE_WINDOW_ICON = IconConstants.PATH+"quote16.png";
public static final String TEXT_EDITOR_WINDOW_ICON = IconConstants.PATH+"textedit.png";
/**
 * Holds the same path PRINT_ICON loads from, so replacing print.png changes both the print icon
 * and this title bar image.
 */
public static final String PRINT_PREVIEW_WINDOW_ICON = IconConstants.PATH+"print.png";

public static final ImageIcon UP_ARROW_ICON  = new ImageIcon(IconConstants.PATH+"up_arrow.png");
public static final ImageIcon DOWN_ARROW_ICON  = new ImageIcon(IconConstants.PATH+"down_arrow.png");
public static final ImageIcon LEFT_ARROW_ICON  = new ImageIcon(IconConstants.PATH+"left_arrow.png");
public static final ImageIcon RIGHT_ARROW_ICON  = new ImageIcon(IconConstants.PATH+"right_arrow.png");

public static final ImageIcon RIGHT_COLLAPSIBLE_ARROW_ICON  = new ImageIcon(IconConstants.PATH+"right_arrow_collapsible.png");
public static final ImageIcon DOWN_COLLAPSIBLE_ARROW_ICON  = new ImageIcon(IconConstants.PATH+"down_arrow_collapsible.png");

/**
 * The collapsible arrows come in plain, white and gray variants, each a right and a down file,
 * giving six separate images; every variant must exist on disk, or that arrow paints nothing.
 */
public static final ImageIcon RIGHT_COLLAPSIBLE_ARROW_ICON_WHITE  = new ImageIcon(IconConstants.PATH+"right_arrow_collapsible_white.png");
public static final ImageIcon DOWN_COLLAPSIBLE_ARROW_ICON_WHITE  = new ImageIcon(IconConstants.PATH+"down_arrow_collapsible_white.png");
public static final ImageIcon RIGHT_COLLAPSIBLE_ARROW_GRAY_ICON  = new ImageIcon(IconConstants.PATH+"right_arrow_collapsible_gray.png");
public static final ImageIcon DOWN_COLLAPSIBLE_ARROW_GRAY_ICON  = new ImageIcon(IconConstants.PATH+"down_arrow_collapsible_gray.png");

/**
 * Divide Task Icons
 */
public static final Icon HORIZONTAL_BREAK_ICON = new ImageIcon(IconConstants.PATH+"add tile.png");
/**
 * HORIZONTAL_BREAK_ICON reads add tile.png rather than a file named after the field, while the
 * rollover fields below have their own horizontal and vertical files.
 */
public static final Icon VERTICAL_BREAK_ICON = new ImageIcon(IconConstants.PATH+"vertical_break.png");
public static final Icon SELECTION_ICON = new ImageIcon(IconConstants.PATH+"move.png");
public static final Icon SPLIT_VERTICALLY_ICON = new ImageIcon(IconConstants.PATH+"add tile vertically.png");
/**
 * ZOOM_SMALL_ICON reads zoom_small.png, a different file from ZOOM_ICON's zoom.png, so the two
 * sizes are drawn separately.
 */
public static final Icon ZOOM_SMALL_ICON = new ImageIcon(IconConstants.PATH+"zoom_small.png");
public static final Icon HORIZONTAL_BREAK_ROLLOVER_ICON = new ImageIcon(IconConstants.PATH+"horizontal_break_rollover.png");
public static final Icon VERTICAL_BREAK_ROLLOVER_ICON = new ImageIcon(IconConstants.PATH+"vertical_break_rollover.png");

/**
 * Ribbon Panel Icons
 */
ImageIcon ICE_Authorization_ICON = new ImageIcon(IconConstants.PATH + "ICE_authorization_graphic.png");
/**
 * These two fields carry no modifiers, but every field declared in an interface is implicitly
 * public, static and final, so they behave exactly like their neighbours and cannot be reassigned.
 */
ImageIcon ICE_Authorization_Short_ICON = new ImageIcon(IconConstants.PATH + "ICE_authorization_graphic_short.png");

public static final Icon    STEP_1_ICON                        = new ImageIcon(IconConstants.PATH + "step1_icon.png");
public static final Icon    STEP_2_ICON                        = new ImageIcon(IconConstants.PATH + "step2_icon.png");
public static final Icon    STEP_3_ICON                        = new ImageIcon(IconConstants.PATH + "step3_icon.png");
public static final Icon    STEP_4_ICON                        = new ImageIcon(IconConstants.PATH + "step4_icon.png");

/**
 * Error Icons
 */
public static final ImageIcon ICE_UNEXPECTED_ERROR_ICON = new ImageIcon(IconConstants.PATH + "ICE_unexpected_error.png");
/**
 * The error icons are typed ImageIcon, so callers can take their Image without a cast; as with
 * every field here, an unreadable file leaves an icon of size -1 instead of failing.
 */
public static final ImageIcon ICE_UNSENT_ERROR_ICON =  new ImageIcon(IconConstants.PATH + "ICE_unsent_error.png");
public static final ImageIcon ERROR_LARGE_ICON =  new ImageIcon(IconConstants.PATH + "error_large.png");
public static final ImageIcon ERROR_ICON =  new ImageIcon(IconConstants.PATH + "error.png");

/**
 * Common Palette Icons
 */
public static final ImageIcon PART_ICON = new ImageIcon(IconConstants.PATH + "palette_parts_small.png");
/**
 * If palette_click_for_picture.png or palette_no_picture.png cannot be read, the icon still exists
 * but paints nothing and reports a size of -1.
 */
public static final ImageIcon CLICK_FOR_PICTURE_ICON = new ImageIcon(IconConstants.PATH + "palette_click_for_picture.png");
public static final ImageIcon IMAGE_NOT_AVAILABLE_ICON = new ImageIcon(IconConstants.PATH + "palette_no_picture.png");

/**
 * ICEcad Misc
 */
public static final ImageIcon ICECAD_DIALOG_ICON =  new ImageIcon(IconConstants.PATH + "ICEcad_dialog_icon.png");
/**
 * ICECAD_DIALOG_ICON is typed ImageIcon while this camera lens field is a plain Icon, so only the
 * former offers getImage without a cast.
 */
public static final Icon ICEVISION_CAMERA_LENS_ICON = new ImageIcon(IconConstants.PATH + "cameralens.png");

/**
 * ICE3D Misc
 */
public static final Icon ICE3D_CAMERA_CONTROLS_ON_ICON = new ImageIcon(IconConstants.PATH + "camera_controls_on.png");
/**
 * The on and off camera-control images are separate files; since neither field can be reassigned,
 * showing the other state means using the other constant.
 */
public static final Icon ICE3D_CAMERA_CONTROLS_OFF_ICON = new ImageIcon(IconConstants.PATH + "camera_controls_off.png");
}
