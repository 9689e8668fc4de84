// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.Variant;

public class AcadPopupMenu extends DispatchStandIn implements IAcadPopupMenu
{
	public String getName() throws ComJniException
	{
		return getString("Name");
	}

	public int getCount() throws ComJniException
	{
		return getItemCount();
	}

	public AcadPopupMenuItem item(Variant index) throws ComJniException
	{
		return (AcadPopupMenuItem)getItem(index);
	}

	public void insertInMenuBar(Variant index) throws ComJniException
	{
		setProperty("OnMenuBar", Boolean.TRUE);
		setProperty("MenuBarIndex", index);
	}

	public AcadPopupMenuItem addMenuItem(Variant index, String label, String macro) throws ComJniException
	{
		AcadPopupMenuItem item = insertItem(index, new AcadPopupMenuItem());
		item.setProperty("Label", label);
		item.setProperty("Macro", macro);
		return item;
	}

	public AcadPopupMenu addSubMenu(Variant index, String label) throws ComJniException
	{
		AcadPopupMenuItem item = insertItem(index, new AcadPopupMenuItem());
		item.setProperty("Label", label);
		AcadPopupMenu subMenu = new AcadPopupMenu();
		subMenu.setProperty("Name", label);
		item.setProperty("SubMenu", subMenu);
		return subMenu;
	}

	public AcadPopupMenuItem addSeparator(Variant index) throws ComJniException
	{
		AcadPopupMenuItem item = insertItem(index, new AcadPopupMenuItem());
		item.setProperty("Separator", Boolean.TRUE);
		return item;
	}
}
