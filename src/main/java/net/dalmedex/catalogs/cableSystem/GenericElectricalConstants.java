/*
 * Shared string constants for the electrical catalog entities. They hold attribute names read from
 * entities, named point identifiers for whip feed positions and rotations, and option values such
 * as wiring configurations, wire fills, feed directions and circuit counts. One numeric default
 * for whip length is also here. The class has only static final fields and no behavior.
 */
package net.dalmedex.catalogs.cableSystem;

public class GenericElectricalConstants {
   public static final String FACE_PLATE_APPLICATION = "Face_Plate_Application";
   public static final String FLOOR_BOX_TRIM_COLOUR = "FLOOR_BOX_TRIM_COLOUR";
   public static final String FACE_PLATE_COLOUR = "FACE_PLATE_COLOUR";

   public static final String IS_STAINLESS_STEEL_PLATE = "Is_Stainless_Steel_Plate";
   /**
    * Faceplate.isStainlessSteel reads this attribute, defaulting to "No" when it is absent and
    * treating only "Yes" in any letter case as true.
    */
   public static final String STAINLESS_STEEL = "Stainless_Steel";

   public static final String STYLE = "Style";
   public static final String WALL_DEVICE_OUTLET_TYPE = "Wall_Device_Outlet_Type";
   public static final String LINE = "LINE";
   public static final String WIRING_CONFIGURATION = "WIRING_CONFIGURATION";
   public static final String WHIPLENGTH = "WHIP_LENGTH";
   public static final String EXTENDER_LENGTH = "EXTENDER_LENGTH";
   public static final String EXPRESS_LINE_LENGTH = "EXPRESS_LINE_LENGTH";
   public static final String COLOUR = "COLOUR";
   public static final String WIRE_FILL = "WIRE_FILL";
   public static final String FEED_DIRECTION = "FEED_DIRECTION";
   public static final String FEED_DIRECTION_TOP_FED = "Top Feed";

   /**
    * This is a boxed Float rather than a primitive. It unboxes in arithmetic, but comparing two
    * Float objects with == compares references, not values.
    */
   public static final Float DEFAULT_WHIP_LENGTH = 10.25f;

   /**
    * Identifiers of named points and rotations, one pair for the feed whip and one for the data
    * feed whip.
    */
   public static final String WHIP_POSITION_NAME_POINT_ID = "WALL_BOX_FEED_DIRECTION";
   public static final String WHIP_ROTATION_NAME_POINT_ID = "WALL_BOX_FEED_ROTATION";

   public static final String WHIP_DATA_POSITION_NAME_POINT_ID = "WALL_BOX_DATA_FEED_DIRECTION";
   public static final String WHIP_DATA_ROTATION_NAME_POINT_ID = "WALL_BOX_DATA_FEED_ROTATION";

   public static final String ATTRIBUTE_TOP_FED = "WallBox_Top_Fed_Location";
   public static final String ATTRIBUTE_BOTTOM_FED = "WallBox_Bottom_Fed_Location";
   public static final String FEED_DIRECTION_BOTTOM_FED = "Bottom Feed";

   /**
    * Option values are full display strings containing spaces and slashes, unlike the
    * underscore-style attribute keys above.
    */
   public static final String WIRE_CONFIG_332 = "3/3/2 wiring configuration";
   public static final String WIRE_CONFIG_422 = "4/2/2 wiring configuration";
   public static final String WIRE_FILL_3 = "3 Wire";
   public static final String WIRE_FILL_5 = "5 Wire";
   public static final String WIRE_FILL_8 = "8 Wire";

   public static final String CABLE_TYPE = "Cable_Type";

   public static final String WIRE_CONFIG_ATTR = "WireConfigAttribute";
   public static final String WIRE_FILL_ATTR = "WireFillAttribute";

   public static final String CABLE_PHASE_ATTRIBUTE = "CablePhaseAttribute";
   public static final String PHASE = "Phase";

   public static final String ALT_NEUTRAL_ATTRIBUTE = "alternateNeutralAttribute";
   public static final String GANG_PICK_OPTION_SKU = "Gang_Pick_Option_SKU";
   public static final String JUNCTIOB_BOX_USAGE = "Junction_Box_Usage";
   public static final String EL = "EL";
   public static final String E = "E";
   public static final String MW = "MW";
   public static final String FW = "FW";
   public static final String BASE_SKU = "Base_SKU";
   public static final String CONNECTED_CABLE_TYPE = "connectedCableType";
   public static final String EXTENDER = "Extender";
   public static final String EXPRESS_LINE = "Express Line";
   public static final String BEND_APPLIED_TO_PATH = "Bend_Applied_To_Path";
   public static final String ISOLATED_GROUND = "Isolated Ground";
   public static final String ZONE_BOX_LOCATION = "Zone_Box_Location";
   public static final String CEILING = "Ceiling";
   public static final String FLOOR = "Floor";
   public static final String PANEL_MANAGER_TYPE = "Panel_Manager_Type";
   public static final String TWENTY_FOUR_CIRCUIT = "24 Circuit";
   public static final String FORTY_TWO_CIRCUIT = "42 Circuit";

}
