/*
 * Gradient pattern codes: predefined 0, user defined 1.
 */
package acad;

public interface AcGradientPatternType
	{
	int acPreDefinedGradient = 0;
	int acUserDefinedGradient = 1;
	}
