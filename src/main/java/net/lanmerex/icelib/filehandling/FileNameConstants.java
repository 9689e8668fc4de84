package net.lanmerex.icelib.filehandling;

import net.lanmerex.icebox.IceBoxApp;
import net.dalmedex.icebox.utilities.Path;

/**
 * This contains constants for the location and name of the various machine 
 * resources
 *
 */
public interface FileNameConstants {
    
	/**
	 * The names below are appended without a separator, so this path must already end with one.
	 */
	public static final String FILE_PATH= Path.DATABASE;
	public static final String OUT_OPTION_FILE = FILE_PATH + "outoptionfile";
    /**
     * Contains the information necessary to write TypeObjects to flat files.
     */
	public static final String OUT_TYPE_FILE =  FILE_PATH + "outtypefile";
    /**
     * contains lightWeightType, default values, priorities, possible
     *  attributes, possibleRequiredTypes of OptionObject
     */
	public static final String OUT_ATTRIBUTE_FILE = FILE_PATH + "outattributefile";
	
	/**
	 * Extensions include the leading dot, so they can be appended straight to a base name.
	 */
	public static final String ICE_FILE_EXTENSION = ".ice";    
	public static final String BAK_FILE_EXTENSION = ".bak";
	public static final String SIF_FILE_EXTENSION = ".sif";

    /*
     * This is the top directory that will displayed when open, save-as dialog is displayed, 
     */
    public static final String DEFAULT_DIRECTORY_FILEPATH="C:\\";
    /**
     * The trailing backslash is needed because XMLTEMPFILE is appended directly, giving "C:\ice
     * files\tempFile.xml".
     */
    public static final String USERS_DEFAULT_DIRECTORY="C:\\ice files\\";
    public static final String XMLTEMPFILE=USERS_DEFAULT_DIRECTORY+"tempFile.xml";
    public static final String RESOURCES_DIRECTORY =  Path.RESOURCES;

    /**
     * The trailing dot lets class names be concatenated, for example
     * "net.lanmerex.icelib.main.EntityObject".
     */
    public static final String MAIN_PACKAGE_NAME = "net.lanmerex.icelib.main.";
    
    
    public static final String ENTITYOBJECT_CLASSNAME = MAIN_PACKAGE_NAME +
            "EntityObject";
    
    /**
     * The 'Design Entity' classes that canbe inherited by sub-module 
     * to customize design entity behavior.  
     */
    public static final String DESIGNENTITY_CLASSNAME = 
            MAIN_PACKAGE_NAME + "DesignEntity";
    public static final String WALLSETENTITY_CLASSNAME = 
            MAIN_PACKAGE_NAME + "WallSetEntity";
    public static final String SUBWALLENTITY_CLASSNAME = 
            MAIN_PACKAGE_NAME + "SubWallEntity";
    public static final String SEGMENT_CLASSNAME = 
            MAIN_PACKAGE_NAME + "SegmentEntity";
    public static final String SOLUTION_CLASSNAME = 
            MAIN_PACKAGE_NAME + "Solution";
    public static final String SOLUTIONSET_CLASSNAME = 
            MAIN_PACKAGE_NAME + "SolutionSet";
    
    /**
     * Resolves to "net.lanmerex.icelib.main.frame.", and the frame class names below are built on it.
     */
    public static final String FRAME_PACKAGE_NAME = MAIN_PACKAGE_NAME+"frame.";
    public static final String FRAMEENTITY_CLASSNAME = 
            FRAME_PACKAGE_NAME + "FrameEntity";
    public static final String PANEL_CLASSNAME = 
            FRAME_PACKAGE_NAME + "Panel";
    public static final String EXTRUSION_CLASSNAME = 
            FRAME_PACKAGE_NAME + "Extrusion";
    public static final String EXTRUSIONPOINT_CLASSNAME = 
            FRAME_PACKAGE_NAME + "ExtrusionPoint";
    public static final String DOORBOTTOMEXTRUSION_CLASSNAME = 
            FRAME_PACKAGE_NAME + "DoorBottomExtrusion";

	public static final String FILE_PATH2=Path.FILES;
	public static final String QUICK_TIPS_FILE=FILE_PATH2+"Solution_Debugger_Quick_Tips_File";
	/**
	 * If the name equals the literal "!template.fileName!", "template.ice" is used instead, giving
	 * "template/template.ice". This is evaluated once when the interface is initialised, so later
	 * changes to TEMPLATE_FILE_NAME are not seen.
	 */
	public static final String TEMPLATE_FILE="template/"+(IceBoxApp.TEMPLATE_FILE_NAME.equals("!template.fileName!")?"template.ice":IceBoxApp.TEMPLATE_FILE_NAME);
	public static final String TEMPLATE_PATH="template/";
	/**
	 * Uses the same fallback as TEMPLATE_FILE, but under Path.TEMPLATE instead of the relative
	 * "template/" folder.
	 */
	public static final String SECONDARY_TEMPLATE_FILE=Path.TEMPLATE+(IceBoxApp.TEMPLATE_FILE_NAME.equals("!template.fileName!")?"template.ice":IceBoxApp.TEMPLATE_FILE_NAME);
	public static final String EMPTY_IMAGE_FILE_NAME="NoImage.JPG";
}
