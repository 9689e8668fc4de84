/*
 * Codes telling a hatch object (0) from a gradient object (1).
 */
package acad;

public interface AcHatchObjectType
	{
	int acHatchObject = 0;
	int acGradientObject = 1;
	}
