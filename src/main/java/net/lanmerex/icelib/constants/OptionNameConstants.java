/*
 * Holds option name strings as public static final constants, with no methods and no state.
 * Related members are tied together only by their values, such as shared prefixes and numbered
 * families. String.equals is case-sensitive, so every letter, digit and underscore in a value
 * matters when matching against it.
 */
package net.lanmerex.icelib.constants;

//TODO: Make this class abstract and move the constants into category classes
public final class OptionNameConstants {
	/**
	 * Each String constant here is set from a literal, which makes it a constant variable: it can
	 * be a switch case label, and classes that read it take the value when they are built, so
	 * changing a value means rebuilding every class that uses it.
	 */
	public static final String ANGUS_EXTRUSION_OPTION = "AngusExtrusionOption";

	public static final String ANTLER_CARRIER = "AntlerCarrier";

	public static final String BACK1 = "Back1";

	public static final String BACK2 = "Back2";

	public static final String BACK3 = "Back3";

	public static final String BALL1 = "Ball1";

	/**
	 * The numbered Base values stop at Base5: "Base" + 5 gives "Base5", equal to BASE5, while
	 * "Base" + 6 matches no constant here.
	 */
	public static final String BASE1 = "Base1";
	public static final String BASE2 = "Base2";
	public static final String BASE3 = "Base3";
	public static final String BASE4 = "Base4";
	public static final String BASE5 = "Base5";

	public static final String BLUE_WOOD_PANEL_OPTION = "BlueWoodPanelOption";

	public static final String BOTTOM_EXTRUSION_OPTION = "BottomExtrusionOption";

	public static final String CHAIR1 = "Chair1";

	public static final String CHAIR2 = "Chair2";

	public static final String CHAIR3 = "Chair3";
	
	public static final String CLEAR_GLASS_PANEL_OPTION = "ClearGlassPanelOption";
	
	public static final String CLIP_OPTION1 = "ClipOption1";
	
	public static final String COLOR_GLASS_PANEL_OPTION = "ColorGlassPanelOption";

	public static final String CONTINUOUS = "Continuous";

	public static final String DARK_WOOD_PANEL_OPTION = "DarkWoodPanelOption";

	public static final String END_CAP = "EndCap";

	public static final String EXTRUSION_GROUP_OPTION1 = "ExtrusionGroupOption1";

	public static final String FRAME_SET_OPTION = "FrameSetOption";
	/**
	 * Each Gap value is its own literal, so GapHorizontalBoth never equals GapLeft or GapRight; a
	 * check for one does not catch the others.
	 */
	public static final String GAP_BOTTOM = "GapBottom";
	public static final String GAP_HORIZONTAL_BOTH = "GapHorizontalBoth";
	public static final String GAP_LEFT = "GapLeft";
	public static final String GAP_RIGHT = "GapRight";
	public static final String GAP_TOP = "GapTop";
	public static final String GAP_VERTICAL_BOTH = "GapVerticalBoth";

	/**
	 * Most Glass values from here to GLASS_TOP_TRIM have a Solid value further down with the same
	 * suffix, such as GlassBottomTrack and SolidBottomTrack; GlassPanelOption has no such
	 * counterpart.
	 */
	public static final String GLASS_BOTTOM_END_LEVELER = "GlassBottomEndLeveler";

	public static final String GLASS_BOTTOM_MIDDLE_LEVELER = "GlassBottomMiddleLeveler";

	public static final String GLASS_BOTTOM_TRACK = "GlassBottomTrack";
	public static final String GLASS_BOTTOM_TRIM = "GlassBottomTrim";
	public static final String GLASS_DOOR_FRAME_OPTION = "GlassDoorFrameOption";
	public static final String GLASS_DOOR_PANEL_OPTION = "GlassDoorPanelOption";
	public static final String GLASS_FRAME_OPTION = "GlassFrameOption";
	/**
	 * The value writes Framekit with a lower-case k, so "GlassFrameKit" would not match it.
	 */
	public static final String GLASS_FRAMEKIT = "GlassFramekit";
	public static final String GLASS_LEFT_FRAME_EXTRUSION = "GlassLeftFrameExtrusion";
	public static final String GLASS_PANEL = "GlassPanel";
	public static final String GLASS_PANEL_OPTION = "GlassPanelOption";
	
	public static final String GLASS_RIGHT_FRAME_EXTRUSION = "GlassRightFrameExtrusion";
	public static final String GLASS_TOP_LEVELER = "GlassTopLeveler";
	public static final String GLASS_TOP_TRACK = "GlassTopTrack";
	public static final String GLASS_TOP_TRIM = "GlassTopTrim";
	public static final String GRIPPER_OPTION1 = "GripperOption1";

	public static final String HORIZONTAL_MUNTIN = "HorizontalMuntin";

	public static final String LEVELER_OPTION1 = "LevelerOption1";

	
	public static final String LIGHT_WOOD_PANEL_OPTION = "LightWoodPanelOption";

	public static final String MADONNA_CARRIER = "MadonnaCarrier";

	public static final String MED_WOOD_PANEL_OPTION = "MedWoodPanelOption";

	public static final String PANEL_GROUP_OPTION1 = "PanelGroupOption1";

	public static final String PED1 = "Ped1";

	/**
	 * The Seg values run from Seg1 to Seg6, the same count as the Wall and WallSet families below,
	 * and no family here has a zero-numbered member.
	 */
	public static final String SEG1 = "Seg1";
	public static final String SEG2 = "Seg2";
	public static final String SEG3 = "Seg3";
	public static final String SEG4 = "Seg4";
	public static final String SEG5 = "Seg5";
	public static final String SEG6 = "Seg6";

	public static final String SIDE_A_OPTION1 = "SideAOption1";
	public static final String SIDE_B_OPTION1 = "SideBOption1";
	
	public static final String SIDE_END_OPTION1 = "SideEndOption1";
	
	public static final String SIDE_START_OPTION1 = "SideStartOption1";
	
	public static final String SOLID_BOTTOM_END_LEVELER = "SolidBottomEndLeveler";
	public static final String SOLID_BOTTOM_MIDDLE_LEVELER = "SolidBottomMiddleLeveler";

	public static final String SOLID_BOTTOM_TRACK = "SolidBottomTrack";
	public static final String SOLID_BOTTOM_TRIM = "SolidBottomTrim";
	public static final String SOLID_DOOR_FRAME_OPTION = "SolidDoorFrameOption";
	public static final String SOLID_DOOR_PANEL_OPTION = "SolidDoorPanelOption";
	public static final String SOLID_FRAME_OPTION = "SolidFrameOption";
	public static final String SOLID_FRAMEKIT = "SolidFramekit";
	public static final String SOLID_LEFT_FRAME_EXTRUSION = "SolidLeftFrameExtrusion";
	public static final String SOLID_PANEL = "SolidPanel";
	public static final String SOLID_RIGHT_FRAME_EXTRUSION = "SolidRightFrameExtrusion";
	public static final String SOLID_TOP_LEVELER = "SolidTopLeveler";
	public static final String SOLID_TOP_TRACK = "SolidTopTrack";
	public static final String SOLID_TOP_TRIM = "SolidTopTrim";
	public static final String SOLID_WOOD_PANEL_OPTION = "SolidWoodPanelOption";
	public static final String SPANDREL = "Spandrel";
	public static final String STACKABLE_GLASS_EXTRUSION_OPTION = "StackableGlassExtrusionOption";
	public static final String STACKABLE_SOLID_EXTRUSION_OPTION = "StackableSolidExtrusionOption";
	public static final String TABLE1 = "Table1";
	
	public static final String TEXTURE_GLASS_PANEL_OPTION = "TextureGlassPanelOption";
	
	public static final String TOP_EXTRUSION_OPTION = "TopExtrusionOption";
	public static final String TRIM_OPTION1 = "TrimOption1";
	/**
	 * The constant name splits these letters with underscores, but the value runs them together as
	 * UFOExtrusionOption.
	 */
	public static final String U_F_O_EXTRUSION_OPTION = "UFOExtrusionOption";
	public static final String VERTICAL_MUNTIN = "VerticalMuntin";
	public static final String WALL_CONNECTOR = "WallConnector";
	public static final String WALL1 = "Wall1";
	public static final String WALL2 = "Wall2";
	public static final String WALL3 = "Wall3";
	public static final String WALL4 = "Wall4";
	public static final String WALL5 = "Wall5";
	public static final String WALL6 = "Wall6";
	public static final String WALL_SET1 = "WallSet1";
	public static final String WALL_SET2 = "WallSet2";
	public static final String WALL_SET3 = "WallSet3";
	public static final String WALL_SET4 = "WallSet4";
	public static final String WALL_SET5 = "WallSet5";
	public static final String WALL_SET6 = "WallSet6";
	public static final String WALL_STARTER = "WallStarter";
	public static final String WING_EXTRUSION_OPTION = "WingExtrusionOption";

	/**
	 * Every DWL_ constant in this class, from DWL_WALLSET down to DWL_CM_VENEER_TILE, begins with
	 * this value, so a startsWith test against it matches each of them and no other value here.
	 */
	public static final String LANMEREX_OPTION_ID_PATTERN = "DWL_";
	public static final String DWL_WALLSET = "DWL_WallSet";
	public static final String DWL_SB_FRAME = "DWL_SB_Frame";
	/**
	 * On this line and the next, the value does not repeat the letters after DWL_ in the name: it
	 * holds DWL_PivotSolidDoor here and DWL_BarnSolidDoor below.
	 */
	public static final String DWL_PD_SOLIDDOOR = "DWL_PivotSolidDoor";
	public static final String DWL_BD_SOLIDDOOR = "DWL_BarnSolidDoor";
	public static final String DWL_CW_SUBWALL = "DWL_CW_SubWall";
	public static final String DWL_CW_WALLSEGMENT = "DWL_CW_WallSegment";
	public static final String DWL_CW_WALLSET = "DWL_CW_WallSet";

	public static final String BASIC_FIXED_WALL = "BasicFixedWall";
	public static final String FIXED_WALL = "FixedWall";
	public static final String CEILING = "Ceiling";
	public static final String FLOOR = "Floor";
	public static final String SOLUTION = "Solution";

	public static final String DXFBLOCKOPTION = "DXFBlockOption";
	public static final String PLAN_DETAIL = "Plan_Detail";
	
	/**
	 * The Arch_ values put underscores between words, but Arch_DoorwayFramed_Segment runs Doorway
	 * and Framed together.
	 */
	public static final String ARCH_WALLSET = "Arch_WallSet";
	public static final String ARCH_SUBWALL = "Arch_SubWall";
	public static final String ARCH_WALL_SEGMENT = "Arch_Wall_Segment";
	public static final String ARCH_DOOR_SEGMENT = "Arch_Door_Segment";
	public static final String ARCH_DOORWAY_SEGMENT = "Arch_Doorway_Segment";
	public static final String ARCH_DOORWAY_FRAMED_SEGMENT = "Arch_DoorwayFramed_Segment";
	public static final String ARCH_WINDOW_SEGMENT = "Arch_Window_Segment";
	public static final String ARCH_COLUMN_SEGMENT = "Arch_Column_Segment";
	public static final String ARCH_ROUND_COLUMN_SEGMENT = "Arch_Round_Column_Segment";
	
	/**
	 * Both values end in _ILine, which the constant names leave out, so Arch_Stair alone does not
	 * match.
	 */
	public static final String ARCH_STAIR = "Arch_Stair_ILine";
	public static final String ARCH_RAMP = "Arch_Ramp_ILine";
	
	
	/**
	 * Nine BasicArch values follow the order of the first nine Arch_ values. BasicArchWall and
	 * BasicArchSegment stand where Arch_WallSet and Arch_Wall_Segment do, and no BasicArch value
	 * exists for stair or ramp.
	 */
	public static final String BASIC_ARCH_WALL = "BasicArchWall";
	public static final String BASIC_ARCH_SUBWALL = "BasicArchSubWall";
	public static final String BASIC_ARCH_SEGMENT = "BasicArchSegment";
	public static final String BASIC_ARCH_DOOR_SEGMENT = "BasicArchDoorSegment";
	public static final String BASIC_ARCH_DOORWAY_SEGMENT = "BasicArchDoorwaySegment";
	public static final String BASIC_ARCH_DOORWAY_FRAMED_SEGMENT = "BasicArchDoorwayFramedSegment";
	public static final String BASIC_ARCH_WINDOW_SEGMENT = "BasicArchWindowSegment";
	public static final String BASIC_ARCH_COLUMN_SEGMENT = "BasicArchColumnSegment";
	public static final String BASIC_ARCH_ROUND_COLUMN_SEGMENT = "BasicArchRoundColumnSegment";

	

	/**
	 * These values are different strings from the Base_ intent values below, so a match on one
	 * form misses the other.
	 */
	public static final String OUTLET_INTENT = "OutletIntent";
	public static final String POWER_SOURCE_INTENT = "PowerSourceIntent";
	
	public static final String SIMPLE_CUSTOM_ITEM = "SimpleCustomItem";
	
	/**
	 * These four values also begin with DWL_, so a prefix test against LANMEREX_OPTION_ID_PATTERN
	 * matches them too.
	 */
	public static final String DWL_FM_CHROMA_TILE = "DWL_FM_ChromaTile";
	public static final String DWL_CM_CHROMA_TILE = "DWL_CM_ChromaTile";
	
	public static final String DWL_FM_VENEER_TILE = "DWL_FM_VeneerTile";
	public static final String DWL_CM_VENEER_TILE = "DWL_CM_VeneerTile";
	
	public static final String CUSTOM_LIBRARY_GROUP = "CustomLibraryGroup";

	public static final String GENERAL_OUTLET_INTENT = "Base_Outlet_Intent";
	
	public static final String GENERAL_CUTOUT_INTENT = "Base_Cutout_Intent";
	
	public static final String GENERAL_DATA_INTENT = "Base_Data_Intent";
	
	public static final String GENERAL_POWER_SOURCE_INTENT = "Base_Power_Source_Intent";
	
	//IceRenderer vars
	public static final String ENTITY_PROXY_PARENT = "EntityProxyParent";
	/**
	 * EntityProxy is a prefix of EntityProxyParent, so a startsWith or contains test for it also
	 * matches the parent value; equals tells them apart.
	 */
	public static final String ENTITY_PROXY = "EntityProxy";
	public static final String ICE_COM = "ICE_COM";
	public static final String ICERENDER_LIGHT_POINT = "IceRenderPointLight";
	public static final String ICERENDER_LIGHT_SPOT = "IceRenderSpotLight";
	public static final String ICERENDER_LIGHT_DISTANT = "IceRenderDistantLight";
	
	//ELECTRICAL
	public static final String ELC_RIGID_CONDUIT_OPTION = "ELC_RigidConduitOption";
	
	/**
	 * This value, SIMPLE_SNAP_GROUP and ELEVATION_SNAP_PREVIEW_ENTITY are declared as Object, so
	 * they are not constant variables. They cannot be switch case labels, and they need a cast
	 * where a String is required. String.equals still matches them, because each holds a String.
	 */
	public static final Object ELEVATION_CLUSTER_GROUP = "Elevation_Cluster_Group";
	
	public static final Object SIMPLE_SNAP_GROUP = "Simple_Snap_Group";
	
	//LIGHTS
	public static final String LIGHT_DESK_LAMP_OPTION = "LightDeskLampOption";
	
	public static final String LIGHT_FLOOR_LAMP_OPTION = "LightFloorLampOption";
	
	/**
	 * The two-digit suffix comes after Option in the value, as LightCeilingLightOption01, so
	 * "LightCeilingLightOption1" does not match.
	 */
	public static final String LIGHT_CEILING_LIGHT_01_OPTION = "LightCeilingLightOption01";
	
	public static final String LIGHT_CEILING_LIGHT_02_OPTION = "LightCeilingLightOption02";
	
	public static final String LIGHT_CEILING_POT_LIGHT_01_OPTION = "LightCeilingPotLightOption01";

	public static final String LIGHT_CEILING_RECT_01_OPTION = "LightCeilingRectOption01";
	
	public static final String LIGHT_WALL_SCONCE_01_OPTION = "LightWallSconceOption01";
	
	public static final String LIGHT_CEILING_RECT_RECESSED_FLUORESCENT = "Recessed_Fluorescent";
	
	//LAPTOP
	
	public static final String LAPTOP_OPTION = "Laptop";
	
	//ICE CAMERA
	
	public static final String ICECAMERA_OPTION = "IceCameraOption";
	
	//ELECTRICAL ChaseWay
	public static final Object ELEVATION_SNAP_PREVIEW_ENTITY = "Elevation_Snap_Preview_Entity";
	
	// PROJECTION
	public static final String PROJECTION_SURFACE_EVO_OPTION = "Projection_Surface_EVO";
	/**
	 * The value ends in MergedFrame, which the constant name does not carry.
	 */
	public static final String RICOCHET_PROTECTIVE_FILM_FOR_MERGE = "RicochetProtectiveFilmMergedFrame";
}
