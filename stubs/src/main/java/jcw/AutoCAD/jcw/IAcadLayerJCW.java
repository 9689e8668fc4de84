// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import com.inzoom.comjni.ComJniException;
import jcw.AutoCAD.IAcadLayer;

public class IAcadLayerJCW extends IAcadObjectJCW implements IAcadLayer
{
	public String getName() throws ComJniException
	{
		return getString("Name");
	}
}
