/*
 * Plot orientation codes: portrait 0, landscape 1.
 */
package acad;

public interface AcPlotOrientation
	{
	int acPlotOrientationPortrait = 0;
	int acPlotOrientationLandscape = 1;
	}
