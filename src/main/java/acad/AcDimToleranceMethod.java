/*
 * Tolerance display method codes 0 to 4, where 0 means none.
 */
package acad;

public interface AcDimToleranceMethod
	{
	int acTolNone = 0;
	int acTolSymmetrical = 1;
	int acTolDeviation = 2;
	int acTolLimits = 3;
	int acTolBasic = 4;
	}
