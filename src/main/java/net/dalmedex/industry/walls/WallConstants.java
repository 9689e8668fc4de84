/*
 * Shared string labels for wall panel types and their pairings, segment positions and sizing
 * modes, and segment control modes.
 */
package net.dalmedex.industry.walls;

public class WallConstants {
	public static final String	GOS		= "GOS",		GOG		= "GOG",		SOG		= "SOG",
						        SOS		= "SOS",
						        GLASS	= "Glass",		SOLID	= "Solid",		UNKNOWN	= "UNKNOWN",
						        
								END = "END", EQUAL = "EQUAL", START = "START", MIDDLE = "MIDDLE",
								USER = "USER", BOTH = "BOTH",
								
								DW = "DW", FM = "FM", CM = "CM";

	
   /**
    * These segment control labels are not final, unlike the constants above.
    */
   public static String SEGMENT_CONTROL_AUTO = "Automatic",
   						SEGMENT_CONTROL_USER = "User Controlled",
   						SEGMENT_CONTROL_SYSTEM_REMAINDER = "<System Remainder>";
}
