// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.jcw.IAcadLayerJCW;

public class AcadLayers extends DispatchStandIn
{
	public int getCount() throws ComJniException
	{
		return getItemCount();
	}

	public IAcadLayer item(Variant index) throws ComJniException
	{
		return (IAcadLayer)getItem(index);
	}

	public IAcadLayer add(String name) throws ComJniException
	{
		IAcadLayerJCW layer = addItem(new IAcadLayerJCW());
		layer.setProperty("Name", name);
		return layer;
	}
}
