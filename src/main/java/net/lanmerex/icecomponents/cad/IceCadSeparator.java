/*
 * Separator used only in CAD menus. Its Swing menu builder adds nothing, and other views count it
 * as 0 items.
 */
package net.lanmerex.icecomponents.cad;

import javax.swing.JMenu;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.IceSeparator;

@SuppressWarnings("serial")
public class IceCadSeparator extends IceSeparator
{

	@Override
	public void populateView(JMenu jMenu, IceBoxMainPanel mainPanel) throws Exception
	{
	}

	@Override
	public int getCountOfMenusItems(AppView appView)
	{
		// The inherited count is kept only for ICadIceDocumentListener views.
		if(appView instanceof ICadIceDocumentListener)
			return super.getCountOfMenusItems(appView);
		return 0;
	}
}
