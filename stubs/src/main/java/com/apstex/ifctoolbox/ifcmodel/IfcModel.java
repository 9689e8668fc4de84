// Stand-in for the apstex IFC toolbox (com.apstex.ifctoolbox.ifcmodel.IfcModel): an IFC model.
// No IFC reader is served and the toolbox is not rebuilt: reading a file fails with an IOException
// saying so, and the model stays empty.
package com.apstex.ifctoolbox.ifcmodel;

import java.io.File;
import java.io.IOException;

public class IfcModel
{
	public void readStepFile(File file) throws IOException
	{
		throw new IOException("IFC files are not read here (no IFC reader is available): " + file);
	}

	public void readZipFile(File file) throws IOException
	{
		throw new IOException("IFC files are not read here (no IFC reader is available): " + file);
	}
}
