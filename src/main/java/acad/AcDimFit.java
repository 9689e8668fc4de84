/*
 * Dimension fit codes 0 to 3, ending with best fit.
 */
package acad;

public interface AcDimFit
	{
	int acTextAndArrows = 0;
	int acArrowsOnly = 1;
	int acTextOnly = 2;
	int acBestFit = 3;
	}
