/*
 * Fraction stacking codes: horizontal 0, diagonal 1, not stacked 2.
 */
package acad;

public interface AcDimFractionType
	{
	int acHorizontal = 0;
	int acDiagonal = 1;
	int acNotStacked = 2;
	}
