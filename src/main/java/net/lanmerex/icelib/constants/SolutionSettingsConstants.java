package net.lanmerex.icelib.constants;

/**
 * Consts for solution settings
 */
public interface SolutionSettingsConstants {

	// constants for solution settings; each value is the index of its bit
	// in the solution settings flag.

	int SHOW_ELEVATION_LABEL = 0;
	/**
	 * Each index is a bit position, so its mask is 1 << index; for example SHOW_USER_TAG 2 gives
	 * 4. Renumbering changes which setting any saved flag value means.
	 */
	int SHOW_ELEVATION_MARKER = 1;
	int SHOW_USER_TAG = 2;
	int SHOW_MANUFACTURE_ASSEMBLY_ID_TAG = 3;
	int SHOW_MANUFACTURE_ASSEMBLY_TYPE_TAG = 4;
	int SHOW_MANUFACTURE_READY = 5;
	int SHOW_HIDDEN_EXTRUSION = 6;
	int CAD_METRIC = 7;
	int DRAW_CAD_ELEV_ANGUS = 8;
	int SHOW_NEW_MSGR_TAG = 9;
	int SHOW_ELEVATION_DIMENSIONS = 10;
	int AUTO_ADT = 11;
	int SHOW_DIMENSION_TEXT = 12;
	int SHOW_CABLES_IN_ELEVATIONS = 13;
	int USE_V2_ELECTRICAL_SOLVER = 14;
	int SHOW_SKU_TEXT = 15;
	int SHOW_ICD_PREASSEMBLED_TAG = 16;
	int SHOW_ICD_FABRIC_CUT_TAG = 17;
	int SHOW_DXF_IN_CAD = 18;
	int SHOW_VERTEX_COUNT_WARNING = 19;
	int SHOW_DXF_IN_EXPORT = 20;
	int USE_V3_ELECTRICAL_SOLVER = 21;
	int DRAW_SEPARATE_SHIPPABLE_TILES_IN_ELEVATION = 22;
	int SHOW_ICD_TILE_INSTALLATION_TAG = 23;
	int SHOW_STOCK_TAGS	= 24;
	int HAVE_ICE_ASSIGN_STOCK = 25;
	int SHOW_SELECTION_AREAS = 26;
	
	/**
	 * This equals the highest index plus one: 26 + 1 = 27. A new setting takes index 27 and raises
	 * this to 28.
	 */
	int NUM_BITS = 27; // Must change per the number of items in this list.

	String SHOW_SELECTION_AREAS_ELEMENT_NAME = "showSelectionAreas"; 
}
