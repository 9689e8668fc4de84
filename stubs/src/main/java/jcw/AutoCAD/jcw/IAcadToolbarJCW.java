// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.AcadToolbarItem;

public class IAcadToolbarJCW extends DispatchStandIn
{
	public String getName() throws ComJniException
	{
		return getString("Name");
	}

	public void setVisible(boolean visible) throws ComJniException
	{
		setProperty("Visible", visible);
	}

	public void delete() throws ComJniException
	{
		removeObject();
	}

	public void release() throws ComJniException
	{
		// Nothing to release: no COM reference is held.
	}

	public AcadToolbarItem addToolbarButton(Variant index, String name, String helpString, String macro) throws ComJniException
	{
		AcadToolbarItem button = insertItem(index, new AcadToolbarItem());
		button.setProperty("Name", name);
		button.setProperty("HelpString", helpString);
		button.setProperty("Macro", macro);
		return button;
	}
}
