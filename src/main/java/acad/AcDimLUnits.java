/*
 * Linear dimension unit codes, numbered 1 to 6 with no 0 code.
 */
package acad;

public interface AcDimLUnits
	{
	int acDimLScientific = 1;
	int acDimLDecimal = 2;
	int acDimLEngineering = 3;
	int acDimLArchitectural = 4;
	int acDimLFractional = 5;
	int acDimLWindowsDesktop = 6;
	}
