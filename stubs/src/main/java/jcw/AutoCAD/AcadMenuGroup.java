// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;

public class AcadMenuGroup extends DispatchStandIn
{
	public AcadMenuGroup()
	{
		setProperty("Menus", new AcadPopupMenus());
		setProperty("Toolbars", new AcadToolbars());
	}

	public String getName() throws ComJniException
	{
		return getString("Name");
	}

	public AcadPopupMenus getMenus() throws ComJniException
	{
		return (AcadPopupMenus)getProperty("Menus");
	}

	public AcadToolbars getToolbars() throws ComJniException
	{
		return (AcadToolbars)getProperty("Toolbars");
	}
}
