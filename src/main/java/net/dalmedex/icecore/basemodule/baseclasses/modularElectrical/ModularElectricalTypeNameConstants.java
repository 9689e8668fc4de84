package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

/**
 * Type names for looking up TypeObjects by name, in the way the electrical solution utilities pass
 * BASIC_ELECTRICAL_SOLUTION_TYPE to Solution.typeObjectByName. The first seven match the seven
 * generic intent option names one for one. The rest name the basic breaker room, electrical
 * solution, electrical zone, device box, zone box and extension types. Callers should use the
 * constants, not retyped strings, since the values are compared as exact text.
 */
public interface ModularElectricalTypeNameConstants
{
	final public static String GENERIC_FLOOR_BOX_INTENT_TYPE = "Generic_Floor_Box_Intent_Type";
	final public static String GENERIC_WALL_BOX_INTENT_TYPE = "Generic_Wall_Box_Intent_Type";
	final public static String GENRIC_ZONE_BOX_INTENT_TYPTE = "Generic_Zone_Box_Intent_Typte";
	final public static String GENERIC_INTENT_CONTAINER_TYPE = "Generic_Intent_Container_Type";
	final public static String GENERIC_BREAKER_ROOM_INTENT_TYPE = "Generic_Breaker_Room_Intent_Type";
	final public static String GENERIC_SPLITTER_INENT_TYPE = "Generic_Splitter_Intent_Type";
	final public static String GENERIC_DATA_RUN_INTENT_TYPE = "Generic_Data_Run_Intent_Type";
   final public static String BASIC_BREAKER_ROOM_TYPE = "Generic_Breaker_Room_Type";
   final public static String BASIC_ELECTRICAL_SOLUTION_TYPE = "Basic_Electrical_Solution_Type";
   final public static String BASIC_ELECTRICAL_ZONE_TYPE = "Basic_Electrical_Zone_Type";
   final public static String BASIC_DEVICE_BOX_TYPE = "Basic_Device_Box_Type";
   final public static String BASIC_ZONE_BOX_TYPE = "Basic_Zone_Box_Type";
   final public static String BASIC_EXTENSION_TYPE = "Basic_Extension_Type";
}
