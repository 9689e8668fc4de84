/*
 * Integer codes for text alignment, numbered 0 to 14 without gaps. CADConstants extends this
 * interface, so its implementers use them unqualified.
 */
package net.lanmerex.icecad.constants;

/*
 * Text alignment constants used by ICECad.
 */

public interface CADAlignments
{
	// Main CAD alignment types	
	final int AC_ALIGNMENT_LEFT = 0;
	final int AC_ALIGNMENT_CENTER = 1;
	final int AC_ALIGNMENT_RIGHT = 2;
	final int AC_ALIGNMENT_ALIGNED = 3;
	final int AC_ALIGNMENT_MIDDLE = 4;
	final int AC_ALIGNMENT_FIT = 5;
	/**
	 * Codes 6 to 14 form a three-by-three grid, read top row to bottom and left to right within
	 * each row.
	 */
	final int AC_ALIGNMENT_TOP_LEFT = 6;
	final int AC_ALIGNMENT_TOP_CENTER = 7;
	final int AC_ALIGNMENT_TOP_RIGHT = 8;
	final int AC_ALIGNMENT_MIDDLE_LEFT = 9;
	final int AC_ALIGNMENT_MIDDLE_CENTER = 10;
	final int AC_ALIGNMENT_MIDDLE_RIGHT = 11;
	final int AC_ALIGNMENT_BOTTOM_LEFT = 12;
	final int AC_ALIGNMENT_BOTTOM_CENTER = 13;
	final int AC_ALIGNMENT_BOTTOM_RIGHT = 14;
}
