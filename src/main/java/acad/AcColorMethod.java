/*
 * Color method codes; the values run from 192 to 195, then skip to 197.
 */
package acad;

public interface AcColorMethod
	{
	int acColorMethodByLayer = 192;
	int acColorMethodByBlock = 193;
	int acColorMethodByRGB = 194;
	int acColorMethodByACI = 195;
	int acColorMethodForeground = 197;
	}
