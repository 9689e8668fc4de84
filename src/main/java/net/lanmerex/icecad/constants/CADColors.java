package net.lanmerex.icecad.constants;

/**
 * CAD color index constants.
 */

public interface CADColors
{
	// Color definitions
	final int WHITE = 0;	// Not really (default color)
	final int RED = 1;
	final int YELLOW = 2;
	final int GREEN = 3;
	final int LIGHT_BLUE = 4;
	final int BLUE = 5;
	final int PURPLE = 6;
	/**
	 * No constant takes 7, and ORANGE at 30 lies outside the 1 to 8 run.
	 */
	final int GREY = 8;
	final int ORANGE = 30;
}
