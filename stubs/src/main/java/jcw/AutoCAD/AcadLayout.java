// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import jcw.AutoCAD.jcw.IAcadObjectJCW;

public class AcadLayout extends IAcadObjectJCW
{
	public String getName() throws ComJniException
	{
		return getString("Name");
	}
}
