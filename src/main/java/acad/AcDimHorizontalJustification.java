/*
 * Horizontal dimension text placement codes 0 to 4, starting at centered.
 */
package acad;

public interface AcDimHorizontalJustification
	{
	int acHorzCentered = 0;
	int acFirstExtensionLine = 1;
	int acSecondExtensionLine = 2;
	int acOverFirstExtension = 3;
	int acOverSecondExtension = 4;
	}
