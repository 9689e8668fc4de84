/*
 * Layer state flag bits 1 to 256; acLsAll, 65535, sets all sixteen low bits, covering each flag.
 */
package acad;

public interface AcLayerStateMask
	{
	int acLsNone = 0;
	int acLsOn = 1;
	int acLsFrozen = 2;
	int acLsLocked = 4;
	int acLsPlot = 8;
	int acLsNewViewport = 16;
	int acLsColor = 32;
	int acLsLineType = 64;
	int acLsLineWeight = 128;
	int acLsPlotStyle = 256;
	int acLsAll = 65535;
	}
