/*
 * Dimension arrowhead style codes numbered consecutively from 0 to 20.
 */
package acad;

public interface AcDimArrowheadType
	{
	int acArrowDefault = 0;
	int acArrowClosedBlank = 1;
	int acArrowClosed = 2;
	int acArrowDot = 3;
	int acArrowArchTick = 4;
	int acArrowOblique = 5;
	int acArrowOpen = 6;
	int acArrowOrigin = 7;
	int acArrowOrigin2 = 8;
	int acArrowOpen90 = 9;
	int acArrowOpen30 = 10;
	int acArrowDotSmall = 11;
	int acArrowDotBlank = 12;
	int acArrowSmall = 13;
	int acArrowBoxBlank = 14;
	int acArrowBoxFilled = 15;
	int acArrowDatumBlank = 16;
	int acArrowDatumFilled = 17;
	int acArrowIntegral = 18;
	/**
	 * acArrowNone and acArrowUserDefined are the last two codes, 19 and 20, after the default (0)
	 * and eighteen named styles.
	 */
	int acArrowNone = 19;
	int acArrowUserDefined = 20;
	}
