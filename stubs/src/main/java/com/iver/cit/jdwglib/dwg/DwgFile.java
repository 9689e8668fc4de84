// Stand-in for the gvSIG DWG library (com.iver.cit.jdwglib). A DWG file.
// No DWG reader is served, and the library is not rebuilt: read() fails with an IOException saying so,
// and a file that was not read has no objects or layers. The later steps keep nothing to work on.
package com.iver.cit.jdwglib.dwg;

import java.io.IOException;
import java.util.Vector;

public class DwgFile
{
	private final String fileName;
	private final Vector<DwgObject> dwgObjects = new Vector<DwgObject>();

	public DwgFile(String fileName)
	{
		this.fileName = fileName;
	}

	public void read() throws IOException
	{
		throw new IOException("DWG files are not read here (no DWG reader is available): " + fileName);
	}

	public void initializeLayerTable()
	{
		// No layers: the file was not read.
	}

	public void applyExtrusions()
	{
		// No objects to extrude: the file was not read.
	}

	public void blockManagement()
	{
		// No blocks to resolve: the file was not read.
	}

	public void calculateCadModelDwgPolylines()
	{
		// No polylines: the file was not read.
	}

	public Vector<DwgObject> getDwgObjects()
	{
		return dwgObjects;
	}

	/** The name of the object's layer; "0" (the default layer), as no layer table was read. */
	public String getLayerName(DwgObject object)
	{
		return "0";
	}

	/** The colour of the object's layer; 7 (the default layer's colour), as no layer table was read. */
	public int getColorByLayer(DwgObject object)
	{
		return 7;
	}
}
