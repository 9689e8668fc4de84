/*
 * Dimension unit codes 1 to 8; stacked and unstacked architectural and fractional forms each get
 * separate codes.
 */
package acad;

public interface AcDimUnits
	{
	int acDimScientific = 1;
	int acDimDecimal = 2;
	int acDimEngineering = 3;
	int acDimArchitecturalStacked = 4;
	int acDimFractionalStacked = 5;
	int acDimArchitectural = 6;
	int acDimFractional = 7;
	int acDimWindowsDesktop = 8;
	}
