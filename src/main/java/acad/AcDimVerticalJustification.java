/*
 * Vertical dimension text codes 0 to 3, starting at centered.
 */
package acad;

public interface AcDimVerticalJustification
	{
	int acVertCentered = 0;
	int acAbove = 1;
	int acOutside = 2;
	int acJIS = 3;
	}
