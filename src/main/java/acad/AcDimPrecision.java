/*
 * Precision codes 0 to 8, where each value equals the number in its constant's name.
 */
package acad;

public interface AcDimPrecision
	{
	int acDimPrecisionZero = 0;
	int acDimPrecisionOne = 1;
	int acDimPrecisionTwo = 2;
	int acDimPrecisionThree = 3;
	int acDimPrecisionFour = 4;
	int acDimPrecisionFive = 5;
	int acDimPrecisionSix = 6;
	int acDimPrecisionSeven = 7;
	int acDimPrecisionEight = 8;
	}
