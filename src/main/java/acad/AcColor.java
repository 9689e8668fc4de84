/*
 * Color index codes: 0 by block, 1 to 7 named colors, 256 by layer.
 */
package acad;

public interface AcColor
	{
	int acByBlock = 0;
	int acRed = 1;
	int acYellow = 2;
	int acGreen = 3;
	int acCyan = 4;
	int acBlue = 5;
	int acMagenta = 6;
	int acWhite = 7;
	int acByLayer = 256;
	}
