// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;

public class AcadLineTypes extends DispatchStandIn
{
	public void load(String name, String fileName) throws ComJniException
	{
		// The linetype file is not read (it belongs to the CAD host); the request is kept.
		setProperty("Loaded:" + name, fileName);
	}
}
