// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;

public class AcadPopupMenuItem extends DispatchStandIn
{
	public String getLabel() throws ComJniException
	{
		return getString("Label");
	}

	public void setLabel(String label) throws ComJniException
	{
		setProperty("Label", label);
	}

	public void setCheck(boolean check) throws ComJniException
	{
		setProperty("Check", check);
	}

	public void delete() throws ComJniException
	{
		removeObject();
	}
}
