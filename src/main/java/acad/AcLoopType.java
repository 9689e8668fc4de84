/*
 * Hatch loop type codes; the nonzero values are single bits 1 to 8.
 */
package acad;

public interface AcLoopType
	{
	int acHatchLoopTypeDefault = 0;
	int acHatchLoopTypeExternal = 1;
	int acHatchLoopTypePolyline = 2;
	int acHatchLoopTypeDerived = 4;
	int acHatchLoopTypeTextbox = 8;
	}
