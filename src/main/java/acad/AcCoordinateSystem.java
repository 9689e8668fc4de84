/*
 * Codes 0 to 4 naming world, UCS, two DCS variants and OCS.
 */
package acad;

public interface AcCoordinateSystem
	{
	int acWorld = 0;
	int acUCS = 1;
	int acDisplayDCS = 2;
	int acPaperSpaceDCS = 3;
	int acOCS = 4;
	}
