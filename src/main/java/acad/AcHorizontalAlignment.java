/*
 * Horizontal alignment codes 0 to 5, matching the first six AcAlignment values by name and number.
 */
package acad;

public interface AcHorizontalAlignment
	{
	int acHorizontalAlignmentLeft = 0;
	int acHorizontalAlignmentCenter = 1;
	int acHorizontalAlignmentRight = 2;
	int acHorizontalAlignmentAligned = 3;
	int acHorizontalAlignmentMiddle = 4;
	int acHorizontalAlignmentFit = 5;
	}
