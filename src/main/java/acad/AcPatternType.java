/*
 * Hatch pattern source codes: user defined 0, predefined 1, custom 2.
 */
package acad;

public interface AcPatternType
	{
	int acHatchPatternTypeUserDefined = 0;
	int acHatchPatternTypePreDefined = 1;
	int acHatchPatternTypeCustomDefined = 2;
	}
