/*
 * Holds tile, door-hand, door and panel label strings, a manufacturer list and a field-name key;
 * unlike the attribute keys, several of these values contain spaces.
 */
package net.dalmedex.icecore.basemodule.constants;

public interface BaseConstants {

	String GLASS_TILE = "Glass_tile";
	String PORTED_TILE = "Ported_Tile";
	String NO_TILE = "No Tile";
	String LEFT_HAND = "Left Hand";
	String RIGHT_HAND = "Right Hand";
	String HINGED_DOOR = "Hinged Door";
	String SLIDING_DOOR = "Sliding Door";
	String REGULAR_PANEL = "Regular Panel";
	String[] LANMEREXFamilyProductManufacturers = {"DWL","SAT","SIMO","Lanmerex","SMI"};
	/**
	 * Its single row is the same array object as the list above, not a copy.
	 */
	String[][] NoOnFlyDiscountAttributeManufactures = {LANMEREXFamilyProductManufacturers};
	String CHECK_INDICATOR_FIELD_NAME = "checkIndicatorWhenAddingToTree";

}
