package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

/**
 * Option names for the seven generic intent entities: floor box, wall box, zone box, intent
 * container, breaker room, splitter and data run. Each constant's string value is its own name
 * written in mixed case.
 */
public interface ModularElectricalOptionNameConstants
{
	final public static String GENERIC_FLOOR_BOX_INTENT = "Generic_Floor_Box_Intent";
	final public static String GENERIC_WALL_BOX_INTENT = "Generic_Wall_Box_Intent";
	final public static String GENERIC_ZONE_BOX_INTENT = "Generic_Zone_Box_Intent";
	final public static String GENERIC_INTENT_CONTAINER = "Generic_Intent_Container";
	final public static String GENERIC_BREAKER_ROOM_INTENT = "Generic_Breaker_Room_Intent";
	final public static String GENERIC_SPLITTER_INTENT = "Generic_Splitter_Intent";
	final public static String GENERIC_DATA_RUN_INTENT = "Generic_Data_Run_Intent";
}
