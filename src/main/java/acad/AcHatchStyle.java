/*
 * Hatch style codes: normal 0, outer 1, ignore 2.
 */
package acad;

public interface AcHatchStyle
	{
	int acHatchStyleNormal = 0;
	int acHatchStyleOuter = 1;
	int acHatchStyleIgnore = 2;
	}
