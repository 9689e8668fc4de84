/*
 * Submenu that appears only in the IceBox main panel. Its CAD popup builder adds nothing, and
 * other views count no items for it.
 */
package net.lanmerex.icecomponents.box;

import jcw.AutoCAD.AcadPopupMenu;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.IceSubMenu;

@SuppressWarnings("serial")
public class IceBoxSubMenu extends IceSubMenu
{
	public IceBoxSubMenu(String boxText)
	{
		super(boxText);
	}

	@Override
	public void populateView(AcadPopupMenu brandedMenu, ICadIceDocumentListener iceDocListener) throws Exception
	{
	}

	@Override
	public int getCountOfMenusItems(AppView appView)
	{
		// The inherited count applies only to an IceBoxMainPanel view; everywhere else it is 0.
		if(appView instanceof IceBoxMainPanel)
			return super.getCountOfMenusItems(appView);

		return 0;
	}
}
