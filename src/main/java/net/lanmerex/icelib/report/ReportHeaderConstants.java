/*
 * Holds only public static final String constants, with no state or behaviour. Any lookup that
 * uses them as map keys compares exact strings, so casing, underscores, spaces and parentheses all
 * matter. Several near-duplicates here, such as Material_ID and MaterialID, are distinct keys and
 * cannot stand in for each other.
 */
package net.lanmerex.icelib.report;

/**
 * Declared abstract although it has no abstract members, so it cannot be created with new; its
 * fields are read through the class name.
 */
public abstract class ReportHeaderConstants {

    /**
     * The value is AlternateOptionID, while OPTION_ID further down holds only Option.
     */
    public static final String ALTERNATE_OPTION_ID = "AlternateOptionID";

    /**
     * ShipAssyQty and QtyPerShipAssy below are two distinct keys that use the same words in a
     * different order.
     */
    public static final String SHIP_ASSY_QTY = "ShipAssyQty";

    public static final String RAW_MAT_ID = "RawMatId";

    /**
     * Lowercase description does not equal ReportConstants.MAN_REPORT_DESC (Description) under
     * case-sensitive comparison.
     */
    public static final String DESCRIPTION = "description";

    public static final String ASSEMBLY_DESC = "AssemblyDesc";

    public static final String MANUFACTURING_DESCRIPTION = "manufacturing_description";

    public static final String FINISH = "finish";

    public static final String DRAWING_NUMBER = "DrawingNumber";

    public static final String MSGR_TAG = "MSGR_TAG";

    public static final String TAG_NAME = "Tag_Name";

    /**
     * Cut_Length and Cut_Width are separate keys from the plain Length and Width that follow.
     */
    public static final String CUT_LENGTH = "Cut_Length";

    public static final String CUT_WIDTH = "Cut_Width";

    public static final String LENGTH = "Length";

    /**
     * Same text as ReportConstants.MAN_REPORT_WIDTH, so the two constants are equal by equals.
     */
    public static final String WIDTH = "Width";

    public static final String THICKNESS = "Thickness";

    public static final String QTY_PER_SHIP_ASSY = "QtyPerShipAssy";

    public static final String PARENT_FRAME_WIDTH = "Parent_Frame_Width";

    /**
     * MA_ID_Tag is a separate key from MA_Tag and Old_MA_Tag, which are declared near the end.
     */
    public static final String MA_ID_TAG = "MA_ID_Tag";

    public static final String EXTENDED_QTY = "ExtendedQty";

    public static final String FINISH_FAMILY = "finish_family";

    /**
     * The value startHonch is camel case, unlike the underscored values around it; endHonch takes
     * the same form.
     */
    public static final String START_HONCH = "startHonch";

    public static final String END_HONCH = "endHonch";

    public static final String GLASS_WIPE_SIZE = "glasswipe_size";

    public static final String MID_CONDITION = "midCondition";

    /**
     * Two custom holes, each with an A key and a B key; the second hole puts the 2 after Hole,
     * giving Custom_Hole2_A rather than Custom_Hole_A2.
     */
    public static final String CUSTOM_HOLE_A = "Custom_Hole_A";

    public static final String CUSTOM_HOLE_B = "Custom_Hole_B";

    public static final String CUSTOM_HOLE2_A = "Custom_Hole2_A";

    public static final String CUSTOM_HOLE2_B = "Custom_Hole2_B";

    public static final String CLIP_LINE = "Clip_Line";

    public static final String VERTICAL_CLIP_LINE = "VerticalClip_Line";

    /**
     * Six numbered cut slots follow, each built as WT_Cut plus the slot number plus a suffix; for
     * slot 3, vertical gives WT_Cut3_Vert. Type, Vert and Hor come here, and Height and Width come
     * in a second run after WT_Hanger.
     */
    public static final String WT_CUT1_TYPE = "WT_Cut1_Type";

    public static final String WT_CUT1_VERT = "WT_Cut1_Vert";

    public static final String WT_CUT1_HOR = "WT_Cut1_Hor";

    public static final String WT_CUT2_TYPE = "WT_Cut2_Type";

    public static final String WT_CUT2_VERT = "WT_Cut2_Vert";

    public static final String WT_CUT2_HOR = "WT_Cut2_Hor";

    public static final String WT_CUT3_TYPE = "WT_Cut3_Type";

    public static final String WT_CUT3_VERT = "WT_Cut3_Vert";

    public static final String WT_CUT3_HOR = "WT_Cut3_Hor";

    public static final String WT_CUT4_TYPE = "WT_Cut4_Type";

    public static final String WT_CUT4_VERT = "WT_Cut4_Vert";

    public static final String WT_CUT4_HOR = "WT_Cut4_Hor";

    public static final String WT_CUT5_TYPE = "WT_Cut5_Type";

    public static final String WT_CUT5_VERT = "WT_Cut5_Vert";

    public static final String WT_CUT5_HOR = "WT_Cut5_Hor";

    public static final String WT_CUT6_TYPE = "WT_Cut6_Type";

    public static final String WT_CUT6_VERT = "WT_Cut6_Vert";

    public static final String WT_CUT6_HOR = "WT_Cut6_Hor";

    public static final String STACK_DRILL = "Stack_Drill";

    public static final String STACK_SLOT = "Stack_Slot";

    public static final String WT_HANGER = "WT_Hanger";

    /**
     * This second run covers the same six cut slots and adds _Height and _Width; for slot 6, width
     * gives WT_Cut6_Width.
     */
    public static final String WT_CUT1_HEIGHT = "WT_Cut1_Height";

    public static final String WT_CUT1_WIDTH = "WT_Cut1_Width";

    public static final String WT_CUT2_HEIGHT = "WT_Cut2_Height";

    public static final String WT_CUT2_WIDTH = "WT_Cut2_Width";

    public static final String WT_CUT3_HEIGHT = "WT_Cut3_Height";

    public static final String WT_CUT3_WIDTH = "WT_Cut3_Width";

    public static final String WT_CUT4_HEIGHT = "WT_Cut4_Height";

    public static final String WT_CUT4_WIDTH = "WT_Cut4_Width";

    public static final String WT_CUT5_HEIGHT = "WT_Cut5_Height";

    public static final String WT_CUT5_WIDTH = "WT_Cut5_Width";

    public static final String WT_CUT6_HEIGHT = "WT_Cut6_Height";

    public static final String WT_CUT6_WIDTH = "WT_Cut6_Width";

    public static final String ELEVATION = "Elevation";

    public static final String MANUFACTURE_READY = "Manufacture_Ready";

    /**
     * Lowercase snake-case values, unlike the capitalised keys around them, so exact spelling
     * matters when matching.
     */
    public static final String IS_REPORT_ONLY = "is_report_only";

    public static final String IS_ANGRY = "is_angry";

    public static final String ANGRY_REASONS = "angry_reasons";

    public static final String REVIEW_BOARD_COMMENTS = "Review_Board_Comments";

    public static final String MITER_ANGLE_START = "miter_angle_start";

    public static final String MITER_ANGLE_END = "miter_angle_end";

    public static final String ASSEMBLY_NAME = "Assembly_Name";

    /**
     * LineNo and ParentLineNo share a suffix; the parent key only adds the Parent prefix.
     */
    public static final String LINE_NO = "LineNo";

    public static final String PARENT_LINE_NO = "ParentLineNo";

    public static final String WT_SPLIT_DIM = "WT_Split_Dim";

    /**
     * The constant name ends in ID, but the value is only Option.
     */
    public static final String OPTION_ID = "Option";

    public static final String OVERAGE = "Overage";

    public static final String REPORT_NODE_TYPE = "ReportNodeType";

    public static final String CLASS = "Class";

    public static final String HINGE_LOCATIONS = "Hinge_Locations";

    public static final String ELECTRICAL_A = "Electrical_A";

    public static final String ELECTRICAL_B = "Electrical_B";

    public static final String JOB = "Job";

    public static final String MATERIAL = "Material";

    public static final String USER_TAG = "User_Tag";

    public static final String OLD_MA_TAG = "Old_MA_Tag";

    public static final String MA_TAG = "MA_Tag";

    /**
     * Dimension keys come in unit pairs, inches and mm, and the unit is part of the string,
     * including the space and the parentheses.
     */
    public static final String HEIGHT_INCHES = "Height (inches)";

    public static final String WIDTH_INCHES = "Width (inches)";

    public static final String HEIGHT_MM = "Height (mm)";

    public static final String WIDTH_MM = "Width (mm)";

    public static final String THICKNESS_INCHES = "Thickness (inches)";

    public static final String THICKNESS_MM = "Thickness (mm)";

    /**
     * Area keys mix square inches and square feet; the sqft unit has no space inside its
     * parentheses.
     */
    public static final String AREA_SQ_INCHES = "Area (sq inches)";

    public static final String TOTAL_AREA_SQ_INCHES = "Total_Area (sq inches)";

    public static final String AREA_SQ_FT = "Area (sqft)";

    public static final String AREA_CHARGE_SQ_FT = "Area Charge (sqft)";

    public static final String TOTAL_AREA_SQ_FT = "Total_Area (sqft)";

    public static final String TTL_CHARGE_AREA_SQ_FT = "Ttl_Charge_Area (sqft)";

    /**
     * Quantity is a separate key from Count, ExtendedQty and the two ship-assembly quantity keys.
     */
    public static final String QUANTITY = "Quantity";

    /**
     * One edge-work key for each side: top, bottom, left and right.
     */
    public static final String EDGE_WORK_TOP = "EdgeWork_Top";

    public static final String EDGE_WORK_BOTTOM = "EdgeWork_Bottom";

    public static final String EDGE_WORK_LEFT = "EdgeWork_Left";

    public static final String EDGE_WORK_RIGHT = "EdgeWork_Right";

    /**
     * Material_ID and MaterialID differ only by the underscore and are two separate keys.
     */
    public static final String MATERIAL_ID = "Material_ID";

    public static final String MATERIALID = "MaterialID";

    public static final String TILE_OPTION = "Tile_Option";

    public static final String GLASS_TYPE = "Glass_Type";

    /**
     * Each of these three values is identical to its constant name.
     */
    public static final String _3_ = "_3_";

    public static final String _2_ = "_2_";

    public static final String _1_ = "_1_";

    /**
     * Interaction names: the select value is Selector, and both zoom values contain spaces.
     */
    public static final String SELECT_INTERACTION = "Selector";

    public static final String ZOOM_TO_2D_INTERACTION = "Zoom To 2D";

    public static final String ZOOM_TO_3D_INTERACTION = "Zoom To 3D";

    public static final String COUNT = "Count";

    public static final String MATERIAL_TYPE = "MaterialType";

    public static final String MATERIAL_DESCRIPTION = "MaterialDescription";

    public static final String MATERIAL_CUSTOM_DESCRIPTION = "MaterialCustomDescription";

    public static final String MATERIAL_ICON = "MaterialIcon";

    public static final String PART_NUMBER = "Part_Number";

    public static final String COM_FABRIC_SELECTION = "COM_Fabric_Selection";

    public static final String YARDAGE = "Yardage";

    public static final String WARNING = "Warning";

    // OUTWARD ANGLES
    public static final String DVN_ANGLE_LEFT = "DVN_Angle_Left";

    public static final String DVN_ANGLE_RIGHT = "DVN_Angle_Right";

    // INWARD ANGLE
    public static final String DVN_LENGTH2 = "DVN_Length2";

    /**
     * The unit is written into the name with underscores, unlike the parenthesised unit keys such
     * as Height (inches).
     */
    public static final String LINEAR_EDGE_IN_INCHES = "Linear_Edge_In_Inches";

    /**
     * Used to ID MA Tags that belong to same type 
     */
    public static final String TYPICAL_UUID = "Typical_UUID";

}
