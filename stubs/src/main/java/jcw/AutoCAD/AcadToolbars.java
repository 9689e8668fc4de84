// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.Variant;

public class AcadToolbars extends DispatchStandIn
{
	public int getCount() throws ComJniException
	{
		return getItemCount();
	}

	public AcadToolbar item(Variant index) throws ComJniException
	{
		return (AcadToolbar)getItem(index);
	}

	public AcadToolbar add(String name) throws ComJniException
	{
		AcadToolbar toolbar = addItem(new AcadToolbar());
		toolbar.setProperty("Name", name);
		return toolbar;
	}
}
