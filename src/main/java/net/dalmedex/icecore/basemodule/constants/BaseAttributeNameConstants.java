/*
 * Declares attribute-name keys as string constants; as interface fields each is implicitly public,
 * static and final, and shared by every class that implements or references the interface. Most
 * values use underscore-separated Title_Case, but some are camelCase or lowercase and many differ
 * from their identifiers, so the string value, not the identifier, is what must match where keys
 * are compared.
 */
package net.dalmedex.icecore.basemodule.constants;

public interface BaseAttributeNameConstants
{
    String GENERIC_SEGMENT_HEIGHT = "Generic_Segment_Height";
    String PANEL_SIDE = "Panel_Side";
    String PANEL_WIDTH_INDICATOR = "Panel_Width_Indicator";
    String PANEL_HEIGHT_INDICATOR = "Panel_Height_Indicator";
    String BASE_STACKING_INDICATOR = "Base_Stacking_Indicator";
    /**
     * The value uses camelCase without underscores, as do several other is-prefixed flags such as
     * isUpmountable and isEndTrim, so a key written in the underscore style will not match it.
     */
    String IS_BOTTOM_TILE = "isBottomTile";
    /**
     * The stored key is spelled Generic_Receptacle_Type, which differs from the identifier, so a
     * literal copied from the identifier would not match.
     */
    String GENERIC_RECEPTICLE_TYPE = "Generic_Receptacle_Type";
    String GENERIC_HOLE_TYPE = "Generic_Hole_Type";
    /**
     * The value is lowercase after the first word, Generic_circuit_type, while
     * GENERIC_CIRCUIT_TYPE_RENGABLE below uses Generic_Circuit_Type; String.equals is
     * case-sensitive, so the two casings are distinct keys.
     */
    String GENERIC_CIRCUIT_TYPE = "Generic_circuit_type";
    String GENERIC_FOUR_CIRCUIT_TYPE = "Generic_four_circuit_type";
    String GENERIC_VISIBLE_CIRCUIT_TYPE = "Generic_Visible_Circuit_type";
    String GENERIC_VISIBLE_FOURCIRCUIT_TYPE = "Generic_Visible_FourCircuit_Type";
    String GENERIC_ELECTRICAL_AREA_TYPE = "Generic_Electrical_Area_Type";
    String EURO_UNION_SOLVE_TYPE = "Euro_Union_Solve_Type";
    String GENERIC_CABLE_TYPE = "Generic_Cable_Type";
    String GENERIC_CABLE_WIDTH = "Generic_Cable_Width";
    /**
     * The key is Generic_Cable_Type_User_Choice, a separate string from GENERIC_CABLE_TYPE even
     * though both start with Generic_Cable_Type.
     */
    String GENERIC_USER_CONTROLLED_CABLE_TYPE = "Generic_Cable_Type_User_Choice";
    String GENERIC_PASSTHRUCABLE_PREFERENCE = "Generic_Passthrucable_preference";
    String GENERIC_HAS_ELECTRICAL = "Generic_Has_Electrical";
    String GENERIC_DIRECTION = "Generic_Direction";
    /**
     * Split_InnerExtrusion_Type, InnerExtrusionType and Split_Vertical_InnerExtrusion_Type are
     * three distinct keys despite their shared wording.
     */
    String SPLIT_INNEREXTRUSION_TYPE = "Split_InnerExtrusion_Type";
    String GENERIC_POWER_FEED_TYPE = "Generic_Power_Feed_Type";
    /**
     * TopCap_Type, TopCap_Flavor and TopCapStyle_Key have mixed-case identifiers, unlike the
     * upper-case constants around them, and each value equals its identifier.
     */
    String TopCap_Type = "TopCap_Type";
    String TopCap_Flavor = "TopCap_Flavor";
    String TopCapStyle_Key = "TopCapStyle_Key";
    String BREAK_TILE_SIDEA = "Break_Tile_SideA";
    String BREAK_TILE_SIDEB = "Break_Tile_SideB";
    String SHARED_BY_BOTH_SIDES = "Shared_By_Both_Sides";
    String INNER_EXTRUSION_TYPE = "InnerExtrusionType";
    /**
     * The identifier says mount height attribute name, but the key is Overhead_Mount_Height;
     * DEFAULT_MOUNT_HEIGHT and TASKLIGHT_MOUNT_HEIGHT are separate keys.
     */
    String MOUNT_HEIGHT_ATTRIBUTE_NAME = "Overhead_Mount_Height";
    String DEFAULT_MOUNT_HEIGHT = "Default_Mount_Height";
    String TASKLIGHT_MOUNT_HEIGHT = "TaskLight_Mount_Height";
    String OVERHEAD_DEPTH = "Overhead_Depth";
    String IS_UPMOUNTABLE = "isUpmountable";
    String IS_OFF_MODULE_MOUNTABLE = "isOffModuleMountable";
    String IS_MOUNT_HEIGHT_ADJUSTABLE = "isMountHeightAdjustable";
    String OFF_MODULE_LIMIT_HIGH = "Off_Module_Limit_High";
    String OFF_MODULE_LIMIT_LOW = "Off_Module_Limit_Low";
    String UPMOUNT_HEIGHT = "UpMountHeight";
    String PRODUCT_LINE_INDICATOR = "ProductLineIndicator";
    String SHELF_THICKNESS = "Shelf_Thickness";
    String END_TRIM_FLAVOR = "EndTrimFlavor";
    String OVERHEAD_SUPPORT_WIDTH = "Overhead_Support_Width";
    String TILE_MATERIAL_TYPE = "Tile_Material_Type";
    String AdjustValue = "AdjustValue";
    String USING_MASTER_ASSETS = "Using_Master_Assets";
    String IS_SUBSLAT = "Is_SubSlat";
    String MODESTY_PANEL_FLUSH_LOCATION = "Modesty_Panel_Flush_Location";
    String MODESTY_PANEL_CANTILEVERED_LOCATION = "Modesty_Panel_Cantilevered_Location";
    String MODESTY_PANEL_RECESSED_LOCATION = "Modesty_Panel_Recessed_Location";
    String MODESTY_PANEL_LOCATION = "Modesty_Panel_Location";
    String CURRENT_MODESTY_PANEL_LOCATION = "Current_Modesty_Panel_Location";
    String ON_THE_FLY_WORKSURFACE_HEIGHT = "OnTheFly_WorksurfaceHeight";
    @Deprecated
    String SUPPORT_HEIGHT = "Support_Height";
    String SUPPORT_HEIGHT_INDICATOR = "Support_Height_Indicator";
    /**
     * Depth and width keys come in plain, A and B forms, and each suffix makes a separate string
     * such as OnTheFly_WorksurfaceDepthA.
     */
    String ON_THE_FLY_WORKSURFACE_DEPTH = "OnTheFly_WorksurfaceDepth";
    String ON_THE_FLY_WORKSURFACE_DEPTHA = "OnTheFly_WorksurfaceDepthA";
    String ON_THE_FLY_WORKSURFACE_DEPTHB = "OnTheFly_WorksurfaceDepthB";
    String ON_THE_FLY_WORKSURFACE_WIDTH = "OnTheFly_WorksurfaceWidth";
    String ON_THE_FLY_WORKSURFACE_WIDTHA = "OnTheFly_WorksurfaceWidthA";
    String ON_THE_FLY_WORKSURFACE_WIDTHB = "OnTheFly_WorksurfaceWidthB";
    String ON_THE_FLY_OVERHEAD_WIDTH = "OnTheFly_OverheadWidth";
    String ON_THE_FLY_WORKSURFACE_OVERHEAD_STICK_LENGTH = "OnTheFly_WorksurfaceOverheadStickLength";
    String IS_VALID_MID_SUPPORT = "Is_Valid_Mid_Support";
    /**
     * Level-numbered keys run from Lod_0 to Lod_5 for both the path group here and the file group
     * after it, twelve keys in all, and each value repeats its identifier's wording in mixed case.
     */
    String ASE_PATH_LOD_0 = "ASE_Path_Lod_0";
    String ASE_PATH_LOD_1 = "ASE_Path_Lod_1";
    String ASE_PATH_LOD_2 = "ASE_Path_Lod_2";
    String ASE_PATH_LOD_3 = "ASE_Path_Lod_3";
    String ASE_PATH_LOD_4 = "ASE_Path_Lod_4";
    String ASE_PATH_LOD_5 = "ASE_Path_Lod_5";
    String ASE_FILE_LOD_0 = "ASE_File_Lod_0";
    String ASE_FILE_LOD_1 = "ASE_File_Lod_1";
    String ASE_FILE_LOD_2 = "ASE_File_Lod_2";
    String ASE_FILE_LOD_3 = "ASE_File_Lod_3";
    String ASE_FILE_LOD_4 = "ASE_File_Lod_4";
    String ASE_FILE_LOD_5 = "ASE_File_Lod_5";
    String GENERIC_CIRCUIT_TYPE_RENGABLE = "Generic_Circuit_Type_Rengable";
    String GENERIC_VERTICAL_CABLE_WIDTH_RENGABLE = "Generic_Vertical_Cable_Width_Rengable";
    String PANEL_TYPE_INDICATOR = "PanelType_Indicator";
    String BELTWAY = "Beltway";
    String PANEL_FRAME_TYPE_INDICATOR = "Panel_Frame_Type_Indicator";
    String RACEWAY_DETAIL_INDICATOR = "Raceway_Detail_Indicator";
    /**
     * Side A and side B variants are separate keys, and the value keeps the identifier's Existance
     * spelling.
     */
    String GENERIC_BELTWAY_EXISTANCE_SIDEA = "Generic_Beltway_Existance_SideA";
    String GENERIC_BELTWAY_EXISTANCE_SIDEB = "Generic_Beltway_Existance_SideB";
    String BELTWAY_INDICATOR = "Beltway_Indicator";
    String PostFace_Indicator = "PostFace_Indicator";
    String GENERIC_ELECTRICAL_INTERSECTION_TYPE = "Generic_Electrical_Intersection_Type";
    String GENERIC_ELECTRICAL_CONNECTOR_TYPE = "Generic_Electrical_Connector_Type";
    String ISBELTWAY90CONNECTOR = "IsBeltway90Connector";
    String IS_END_TRIM = "isEndTrim";
    String BASE_PANEL_HEIGHT = "BasePanel_Height";
    String IS_BELTWAY_OUTLET_INTENT = "is_Beltway_Outlet_Intent";
    String IS_ON_BELTWAY = "is_On_Beltway";
    String PROPERTY_EDITOR_CATEGORY = "Property_Editor_Category";
    /**
     * The identifier is GlassTransparency, but the key carries an underscore: Glass_Transparency.
     */
    String GlassTransparency = "Glass_Transparency";
    String BASE_HEIGHT_CATALOG_NAME = "Base_Height_Catalog_Name";
    String DOOR_PANEL_FINISH_CATALOG_NAME = "Door_Panel_Finish_Catalog_Name";
    String KNOCKOUT_CATALOG_NAME = "Knockout_Catalog_Name";
    String TILE_OVERSIZE_DELTA = "Tile_Oversize_Delta";
    String TILE_OVERSIZE_DIR = "Tile_Oversize_Dir";
    String AUTO_SPANNED_TILE= "Auto_Spanned_Tile";
    String SPLIT_VERTICAL_INNEREXTRUSION_TYPE = "Split_Vertical_InnerExtrusion_Type";
    String TRANSACTION_SHELF_WIDTH = "Transaction_Shelf_Width";
    String IS_FAKE_PART = "isFakePart";
    String Spine_Height_Indicator = "Spine_Height_Indicator";
    String Post_System_Indicator = "Post_System_Indicator";
    String TopCap_Profile = "TopCap_Profile";
    String Crown_Cover_Profile = "Crown_Cover_Profile";
    String WorksurfaceHeightDefinedByUser = "WorksurfaceHeightDefinedByUser";
    String Is_Wall_Starter = "Is_Wall_Starter";
    String MATERIAL_TYPE = "Material_Type";
    String Part_Indicator = "Part_Indicator";
    String PANEL_TYPE = "Panel_Type";
    String IS_NON_OPTION = "isNonOption";
    String DOOR_HAND = "Door_Hand";
    String OptionType = "OptionType";
    String Post_Type = "Post_Type";
    String SHOULD_DRAW = "Should_Draw";
}
