// Stand-in for the gvSIG DWG library (com.iver.cit.jdwglib). A drawing object: its colour as an AutoCAD
// Color Index (0 BYBLOCK, 256 BYLAYER). Objects come only from reading a file (see DwgFile).
package com.iver.cit.jdwglib.dwg;

public class DwgObject
{
	private int color;

	public int getColor()
	{
		return color;
	}
}
