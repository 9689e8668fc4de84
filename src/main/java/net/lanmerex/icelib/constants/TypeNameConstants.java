/*
 * Declares the fixed string identifiers that name each object type in the library, grouped by
 * family such as walls, floors, doors, reports and catalog items. Every member except three is a
 * public static final String set from a literal, so the compiler inlines its value into any class
 * that refers to it. Changing a value here therefore has no effect on already compiled callers
 * until they are rebuilt. The class holds no state and no methods, and being final it acts only as
 * a namespace for these values.
 */
package net.lanmerex.icelib.constants;

/**
 * Constants for type names. We keep the internal names static across all versions
 * so that changes in localized language don't mess things.
 */
public final class TypeNameConstants {

    /**
     * Values in this first block are the constant name in camel case with a trailing Type and no
     * separators, for example ARC_TYPE maps to ArcType. Later blocks mix in underscores and
     * prefixes, so no single rule turns a constant name into its value, and a value must be copied
     * exactly.
     */
    public static final String ARC_TYPE = "ArcType";
	public static final String BACK_TYPE_A = "BackTypeA";
	public static final String BACK_TYPE_B = "BackTypeB";
	public static final String BALL_TYPE = "BallType";
	public static final String BASE_TYPE_A = "BaseTypeA";
	public static final String BASE_TYPE_B = "BaseTypeB";
	public static final String CHAIR_TYPE = "ChairType";
	public static final String CIRCLE_TYPE = "CircleType";
	public static final String CLIP_TYPE = "ClipType";
	public static final String DOOR_PANEL_TYPE = "DoorPanelType";
	public static final String END_CAP_TYPE = "EndCapType";
	public static final String EXTRUSION_GROUP_TYPE = "ExtrusionGroupType";
	public static final String EXTRUSION_TYPE = "ExtrusionType";
	public static final String FRAME_SET_TYPE = "FrameSetType";
	public static final String FRAME_TYPE = "FrameType";
	public static final String LINE_TYPE = "LineType";
	public static final String ANGULAR_DIMENSION_TYPE = "AngularDimensionType";
	public static final String DIMENSION_TYPE = "DimensionType";
	public static final String PED_TYPE = "PedType";
	public static final String PEN_TYPE = "PenType";

	public static final String BINDER_TYPE = "BinderType";

	public static final String COMPUTER_TYPE = "ComputerType";

	/**
	 * The stored value does not follow the constant name: MONITOR_TYPE resolves to
	 * FlatscreenOnArmType, so a search of data or logs for this type must use the value, not the
	 * name.
	 */
	public static final String MONITOR_TYPE = "FlatscreenOnArmType";

	// ==========================================================================
	// Generic Shared Worksurface
	public static final String MONITOR_ON_ARM_TYPE = "MonitorOnArm_Type";
	public static final String MONITOR_REARMOUNT_TYPE = "MonitorRearMount_Type";
	public static final String MONITOR_STANDTYPE = "MonitorStand_Type";
	public static final String PICTUREFRAME_TYPE = "PictureFrame_Type";
	// ===========================================================================

	// Generic object catalogues
	
	public static final String APPLE_MACBOOK_TYPE = "Apple_MacBook_Type";
	/**
	 * Entries in this group put underscores between words and end in _Type, unlike the camel-case
	 * values with a bare Type suffix used elsewhere.
	 */
	public static final String LAPTOP_HP_ENVY_TYPE = "Laptop_HP_Envy_Type";
	public static final String IPAD_AIR_TYPE = " iPad_Air_Type";
	public static final String APPLEIPHONE_TYPE = "AppleIphone_Type";
	public static final String MICROSOFTSURFACE_TYPE = "MicrosoftSurface_Type";

	public static final String STAPLER_TYPE = "StaplerType";
	/**
	 * Another case where name and value diverge: TRASHCAN_TYPE holds WastepaperBasketType.
	 */
	public static final String TRASHCAN_TYPE = "WastepaperBasketType";
	
	public static final String PHONE_TYPE = "PhoneType";
	
	public static final String DXF_ENTITY_TYPE = "DXF_Entity_Type";

	public static final String LIGHT_DESK_ACCESSORY_TYPE = "LightDeskAccessoryType";
	public static final String LIGHT_FLOOR_ACCESSORY_TYPE = "LightFloorAccessoryType";
	public static final String LIGHT_CEILING_ACCESSORY_TYPE = "LightCeilingAccessoryType";
	public static final String LIGHT_WALL_ACCESSORY_TYPE = "LightWallAccessoryType";
	public static final String OVERHEAD_BIN_TYPE = "OverheadBinType";

	// this is the solid leveller that goes on the bottom trim
	public static final String SOLID_BOTTOM_END_LEVELER_TYPE = "SolidBottomEndLevelerType";
	// this is the solid leveller that goes on the bottom trim
	public static final String SOLID_BOTTOM_MIDDLE_LEVELER_TYPE = "SolidBottomMiddleLevelerType";

	/**
	 * The Solid family keeps the camel-case pattern. The two bottom leveller values above differ
	 * only in End versus Middle, so a prefix test on SolidBottom would match both, and code that
	 * tells them apart must compare the whole string.
	 */
	public static final String SOLID_BOTTOM_TRACK_TYPE = "SolidBottomTrackType";
	public static final String SOLID_BOTTOM_TRIM_TYPE = "SolidBottomTrimType";
	public static final String SOLID_FRAMEKIT_TYPE = "SolidFramekitType";
	public static final String SOLID_LEFT_FRAME_EXTRUSION_TYPE = "SolidLeftFrameExtrusionType";
	public static final String SOLID_PANEL_TYPE = "SolidPanelType";
	public static final String SOLID_RIGHT_FRAME_EXTRUSION_TYPE = "SolidRightFrameExtrusionType";
	public static final String SOLID_TOP_LEVELER_TYPE = "SolidTopLevelerType";
	public static final String SOLID_TOP_TRACK_TYPE = "SolidTopTrackType";
	public static final String SOLID_TOP_TRIM_TYPE = "SolidTopTrimType";

	public static final String TABLE_TYPE = "TableType";
	public static final String TEXT_TYPE = "TextType";
	public static final String TRIM_TYPE = "TrimType";
	public static final String VERTICAL_GAP_TYPE = "VerticalGapType";
	public static final String WALL_CONNECTOR_TYPE = "WallConnectorType";
	public static final String WALL_STARTER_TYPE = "WallStarterType";

	// Frame style type name
	public static final String DWL_FRAME_STYLE_TYPE = "DWL_FrameStyleType";

	// Wall types
	public static final String DWL_WALLSNAPSET_TYPE = "DWL_WallSnapSetType";
	/**
	 * Values in the wall, level and door groups begin with DWL_, as their constant names do. The
	 * door stop entry further down is named DOOR_STOP, but its value says FloorStop.
	 */
	public static final String DWL_WALLSET_TYPE = "DWL_WallSetType";
	public static final String DWL_INTERSECTIONFACTORY_TYPE = "DWL_IntersectionFactoryType";

	public static final String DWL_SUBWALL_TYPE = "DWL_SubWallType";
	public static final String DWL_WALLSEGMENT_TYPE = "DWL_WallSegmentType";

	// level types
	public static final String DWL_CARPET_GRIPPER_TYPE = "DWL_CarpetGripperType";
	public static final String DWL_LEVELLER_TYPE = "DWL_LevellerType";
	public static final String DWL_LEVELLERNONE_TYPE = "DWL_LevellerNoneType";

	public static final String DWL_STICK_BUILT_FRAME_TYPE = "DWL_Stick_Built_FrameType";

	// Door type names
	public static final String DWL_PD_DOOR_STOP_TYPE = "DWL_PD_FloorStopType";

	// FixedWall type names
	public static final String FIXED_WALL_TYPE = "FixedWallType";
	public static final String BASIC_FIXED_WALL_TYPE = "BasicFixedWallType";

	public static final String FIXED_HEIGHT_AREA_TYPE = "FixedHeightAreaType";
	public static final String PND_FIXED_HEIGHT_AREA_TYPE = "PNDFixedHeightAreaType";

	// elevation object names
	public static final String ELEVATION_TYPE = "Ice_ElevationType";
	/**
	 * The elevation constant just above stores an Ice_ prefix that its constant name lacks, while
	 * the neighbouring entries match their names.
	 */
	public static final String SOLUTION_TYPE = "SolutionType";
	public static final String DXFBLOCKTYPE = "DXFBlockType";
	public static final String PLAN_DETAIL_TYPE = "PlanDetailType";
	public static final String PRMTRIC_WKS = "ParametricWorksurfaceType";

	// Architectural Wall Types
	// Non DWL Architectural wall is not like other wall types. This is
	// a pure data class.
	public static final String BASIC_ARCH_WALL_TYPE = "BasicArchWallType";
	// Non-DWL sub-wall i.e. doesn't have power resource intents
	// in doc wall segments
	public static final String BASIC_ARCH_SUBWALL_TYPE = "BasicArchSubWallType";
	// segment is not a sub-loop with its own set of channels.
	public static final String BASIC_ARCH_SEGMENT_TYPE = "BasicArchSegmentType";

	// Architectural DWL wall objects
	public static final String ARCH_WALLSET_TYPE = "Arch_WallSetType";
	/**
	 * None of these Arch_ values equals any of the BasicArch values above, so an exact type check
	 * against one family never matches an object of the other.
	 */
	public static final String ARCH_SUBWALL_TYPE = "Arch_SubWallType";
	public static final String ARCH_SEGMENT_TYPE = "Arch_SegmentType";
	/**
	 * The stair and ramp values end in _ILine_Type, the same ending as BASEILINE_TYPE in the
	 * general group.
	 */
	public static final String ARCH_STAIR_TYPE = "Arch_Stair_ILine_Type";
	public static final String ARCH_RAMP_TYPE = "Arch_Ramp_ILine_Type";
	public static final String ARCH_INCLINE_INTERSECTION_TYPE = "Arch_Incline_Intersection_Type";
	public static final String ARCH_INCLINE_INTERSECTION_FACTORY_TYPE = "Arch_Incline_Intersection_Factory_Type";
	// Outlet Intents
	public static final String OUTLET_INTENT_TYPE = "OutletIntentType";
	public static final String POWER_SOURCE_INTENT_TYPE = "PowerSourceIntentType";
	
	public static final String TSA_TYPE = "TSA_Type";

	// SnapLineSnapSetType
	public static final String SNAP_LINE_SNAP_SET_TYPE = "SnapLineSnapSetType";
	public static final String SNAP_LINE_TYPE = "SnapLineType";

	// Legend
	public static final String REPORT_LEGEND_TYPE = "Report_Legend_Type";
	public static final String DOORREPORT_LEGEND_TYPE = "DoorReport_Legend_Type";
	public static final String FINISHREPORT_LEGEND_TYPE = "FinishReport_Legend_Type";

	// Catalog Item
	public static final String CUSTOM_ITEM_TYPE = "CustomItemType";
	public static final String CUSTOM_NON_VISIBLE_ITEM_TYPE = "CustomNonVisibleItemType";
	public static final String NON_VISIBLE_CATALOG_ITEM_TYPE = "NonVisibleCatalogItemType";

	public static final String DWL_SOLID_DOOR_MATERIAL_TYPE = "DWL_SolidDoorMaterialType";
	public static final String WIRE_INTENT_FACTORY_TYPE = "WireIntentFactoryType";
	public static final String WIRE_INTENT_TYPE = "WireIntentType";

	// for floor types
	public static final String FLOOR_EDGETYPE = "FloorEdgeType";
	/**
	 * FLOORSNAPSET_TYPE and FLOOR_PERIMETER_SCREW_COUNTER_TYPE store a DWL_ prefix that their
	 * constant names omit, so a prefix test for DWL_ matches them even though their names do not
	 * suggest it.
	 */
	public static final String FLOORSNAPSET_TYPE = "DWL_FloorSnapSetType";
	public static final String FLOOR_WEBBING_COUNTER_TYPE = "FloorWebbingCounterType";
	public static final String FLOOR_TILE_COUNTER_TYPE = "FloorTileCounterType";
	public static final String FLOOR_PANEL_COUNTER_TYPE = "FloorPanelCounterType";
	public static final String FLOOR_SCREW_COUNTER_TYPE = "FloorScrewCounterType";
	public static final String FLOOR_PERIMETER_SCREW_COUNTER_TYPE = "DWL_FloorPerimeterScrewCounterType";
	/**
	 * FLOOR_DRAFTSTOP_COUNTER_TYPE and FLOOR_CUT_COUNTER_TYPE hold DraftStopType and
	 * CutTileCounterType, so neither the word Counter nor the word Floor can be relied on to find
	 * every counter value.
	 */
	public static final String FLOOR_DRAFTSTOP_COUNTER_TYPE = "DraftStopType";
	public static final String FLOOR_CUT_COUNTER_TYPE = "CutTileCounterType";
	public static final String PEDESTAL_COUNTER_TYPE = "PedestalCounterType";
	public static final String SKIRT_FLOOR_EDGE_COUNTER_TYPE = "SkirtFloorCounterType";
	public static final String PERIMETER_BLOCKING_FLOOR_EDGE_COUNTER_TYPE = "PerimeterBlockingFloorCounterType";

	// General types
	public static final String MISC_ITEMS_BUCKET_TYPE = "Misc_Items_Bucket_Type";
	public static final String GENERALSNAPSET_TYPE = "GeneralSnapSet_Type";
	public static final String BASEILINE_TYPE = "Base_ILine_Type";
	public static final String BASESUBILINE_TYPE = "Base_SubILine_Type";
	public static final String BASESEGMENT_TYPE = "Base_Segment_Type";
	public static final String BASIC_END_TRIM_TYPE = "Basic_End_Trim_Type";
	public static final String GENERAL_SHARED_WORKSURFACE_CONTAINER_TYPE = "General_Shared_Worksurface_Container_Type";
	public static final String GENERAL_SUPPORT_CONTAINER_TYPE = "General_Support_Container_Type";
	
	public static final String  ENTITY_PROXY_PARENT_TYPE = "EntityProxyParentType";
	public static final String  ENTITY_PROXY_TYPE = "EntityProxyType";

	// Custom Item Bucket
	public static final String CUSTOM_LIBRARY_OTHER_GROUP_TYPE = "CustomizableLibraryGroupType";

	// PlotManager
	public static final String PLOT_MANAGER_TYPE = "PlotManagerType";

	// Pin Type, a generic type for args in output docs in both File and DB
	// Remembers the object id and type name of object that has been picked.
	public static final String PIN_TYPE = "Pin_Type";
	/**
	 * Direction and its horizontal default are type names with no Type suffix, as are the Marker,
	 * IceRenderLight and Generic_ values further down.
	 */
	public static final String DIRECTION = "Direction";
	public static final String DIRECTION_HORIZONTAL_DEFAULT = "Direction_Horizontal_Default";

	// generic flad inheritor
	public static final String GENERIC_FLOOR_EDGE_TYPE = "Generic_FloorEdge";
	public static final String GENERIC_FLOOR_SNAP_SET_TYPE = "Generic_Floor_SnapSet";

	// Grid line
	public static final String GRID_LINE_TYPE = "Grid_Line_Type";

	public static final String MARKER_TYPE = "Marker";

	public static final String ICERENDER_LIGHT_TYPE = "IceRenderLight";

	// Cluster Elevation View.
	public static final Object ELEVATION_CLUSTER_GROUP_TYPE = "Elevation_Cluster_Group_Type";
	/**
	 * ELEVATION_CLUSTER_GROUP_TYPE, SIMPLE_SNAP_GROUP_TYPE and ELEVATION_SNAP_PREVIEW_ENTITY are
	 * declared as Object, so they are not compile-time constants. They are not inlined, cannot
	 * appear as switch case labels, and need a cast where a String is required. Calling equals on
	 * them still compares their text against a String.
	 */
	public static final Object SIMPLE_SNAP_GROUP_TYPE = "Simple_Snap_Group_Type";
	public static final String BASIC_ARCH_FLOOR_TYPE = "Basic_Arch_Floor_Type";

	// Camera
	public static final String ICECAMERA_TYPE = "IceCameraType";

	// Simple Temporary Snap Preview Entity
	public static final Object ELEVATION_SNAP_PREVIEW_ENTITY = "Elevation_Snap_Preview_Entity_Type";
	
	 //Basic Flooring
	 public static final String BASIC_FLOOR_TYPE = "BasicFloorType";
	 /**
	  * The basic flooring values mix both suffix styles, Type and _Type. The painter constant,
	  * named with _TYPE_NAME, stores a value ending in plain _Type, so each entry must be
	  * referenced through its constant rather than retyped.
	  */
	 public static final String BASIC_FLOOR_FACTORY_TYPE = "BasicFloorFactoryType";
	 public static final String FLOOR_ILINE_TYPE = "FloorILineType";
	 public static final String BASIC_FLOOR_ORIGIN_TYPE = "BasicFloorOriginType";
	 public static final String BASIC_FLOOR_LABEL_MANAGER_TYPE = "BasicFloorLabelManagerType";
	 public static final String BASIC_FLOOR_POST_TYPE = "BasicFloorPostType";
	 // making difference between layer post or basic post
	 public static final String BASIC_FLOOR_LAYER_TYPE = "BasicFloorLayerType";
	 public static final String MITERED_BASE_TRACK_BRACKET = "Mitered_Base_Track_Bracket_Type";
	 public static final String FILL_CAPACITY_CALC_TYPE = "Fill_Capacity_Calculater_Type";
	 public static final String BASIC_FLOOR_3D_PAINTER_TYPE_NAME = "BasicFloor3DPainter_Type";
	public static final String DWL_FLOORMASTICTYPE =  "DWL_FloorMasticType";
	 
	 //Capture User area
	 public static final String SELECTION_AREA_MANAGER_TYPE_NAME = "User_Area_Manager_Type";
	 /**
	  * Both selection area values begin with User_Area while their constant names say
	  * SELECTION_AREA, another place where searching by name alone would miss the stored string.
	  */
	 public static final String SELECTION_AREA_POLYGON_TYPE_NAME = "User_Area_Polygon_Type";

}
