/*
 * Plot paper unit codes: inches 0, millimeters 1, pixels 2.
 */
package acad;

public interface AcPlotPaperUnits
	{
	int acInches = 0;
	int acMillimeters = 1;
	int acPixels = 2;
	}
