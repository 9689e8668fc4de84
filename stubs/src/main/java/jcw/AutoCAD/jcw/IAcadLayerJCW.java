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

	public boolean getLock() throws ComJniException
	{
		return getBoolean("Lock");
	}

	public void setLock(boolean lock) throws ComJniException
	{
		setProperty("Lock", lock);
	}

	public boolean getLayerOn() throws ComJniException
	{
		return getBoolean("LayerOn");
	}

	public void setLayerOn(boolean on) throws ComJniException
	{
		setProperty("LayerOn", on);
	}

	public int getColor() throws ComJniException
	{
		return getInt("Color");
	}

	public void setColor(int color) throws ComJniException
	{
		setProperty("Color", color);
	}
}
