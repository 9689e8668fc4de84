// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.jcw.IAcadObjectJCW;

public class AcadRegisteredApplications extends DispatchStandIn
{
	public int getCount() throws ComJniException
	{
		return getItemCount();
	}

	public IAcadObject item(Variant index) throws ComJniException
	{
		return (IAcadObject)getItem(index);
	}

	public IAcadObject add(String name) throws ComJniException
	{
		IAcadObjectJCW application = addItem(new IAcadObjectJCW());
		application.setProperty("Name", name);
		return application;
	}
}
