/*
 * Fifteen text alignment codes numbered consecutively from 0 to 14.
 */
package acad;

public interface AcAlignment
	{
	int acAlignmentLeft = 0;
	int acAlignmentCenter = 1;
	int acAlignmentRight = 2;
	int acAlignmentAligned = 3;
	int acAlignmentMiddle = 4;
	int acAlignmentFit = 5;
	/**
	 * From here, codes 6 to 14 run top, middle and bottom rows, each from left to right.
	 */
	int acAlignmentTopLeft = 6;
	int acAlignmentTopCenter = 7;
	int acAlignmentTopRight = 8;
	int acAlignmentMiddleLeft = 9;
	int acAlignmentMiddleCenter = 10;
	int acAlignmentMiddleRight = 11;
	int acAlignmentBottomLeft = 12;
	int acAlignmentBottomCenter = 13;
	int acAlignmentBottomRight = 14;
	}
