/*
 * Holds the attribute key strings that incline and stair entities pass to getAttributeValueAsFloat
 * and getAttributeValueAsString; each constant's value equals its own name.
 */
package net.lanmerex.icelib.archincline;

/**
 * The attribute name constants for architectural inclines and stairs.
 * 
 */
public class ArchInclineAttributeNameConstants
	{
	public static final String Arch_Incline_Segment_Width = "Arch_Incline_Segment_Width";
	public static final String Arch_Incline_Segment_Length = "Arch_Incline_Segment_Length";
	public static final String Arch_Incline_Post_Offset = "Arch_Incline_Post_Offset";
	public static final String Arch_Incline_Rise = "Arch_Incline_Rise";
	/**
	 * Read as the horizontal run; validateRealLength moves the end point so the plan length
	 * matches it.
	 */
	public static final String Arch_Incline_Run = "Arch_Incline_Run";
	public static final String Arch_Stair_Step_Count = "Arch_Stair_Step_Count";
	public static final String Arch_Stair_Segment_Depth = "Arch_Stair_Segment_Depth";
	public static final String Arch_Stair_Stringer_Depth = "Arch_Stair_Stringer_Depth";
	}
