// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;

public class AcadDimStyles extends DispatchStandIn
{
	public AcadDimStyle add(String name) throws ComJniException
	{
		AcadDimStyle style = addItem(new AcadDimStyle());
		style.setProperty("Name", name);
		return style;
	}
}
