/*
 * Separator that counts as a menu item only in the IceBox main panel; building the CAD popup adds
 * nothing.
 */
package net.lanmerex.icecomponents.box;

import jcw.AutoCAD.AcadPopupMenu;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.IceSeparator;

@SuppressWarnings("serial")
public class IceBoxSeparator extends IceSeparator
{

	@Override
	public void populateView(AcadPopupMenu menu,	ICadIceDocumentListener iceDocListener) throws Exception
	{
	}

	@Override
	public int getCountOfMenusItems(AppView appView)
	{
		// Any view other than an IceBoxMainPanel gets 0, so CAD menus get no stray separator.
		if(appView instanceof IceBoxMainPanel)
			return super.getCountOfMenusItems(appView);
		
		return 0;
	}
	
}
