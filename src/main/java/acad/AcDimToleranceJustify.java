/*
 * Tolerance justification codes: bottom 0, middle 1, top 2.
 */
package acad;

public interface AcDimToleranceJustify
	{
	int acTolBottom = 0;
	int acTolMiddle = 1;
	int acTolTop = 2;
	}
