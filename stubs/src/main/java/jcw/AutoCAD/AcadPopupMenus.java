// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.Variant;

public class AcadPopupMenus extends DispatchStandIn
{
	public int getCount() throws ComJniException
	{
		return getItemCount();
	}

	public AcadPopupMenu item(Variant index) throws ComJniException
	{
		return (AcadPopupMenu)getItem(index);
	}

	public AcadPopupMenu add(String name) throws ComJniException
	{
		AcadPopupMenu menu = addItem(new AcadPopupMenu());
		menu.setProperty("Name", name);
		return menu;
	}
}
