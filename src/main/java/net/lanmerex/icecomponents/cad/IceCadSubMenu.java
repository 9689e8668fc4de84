/*
 * Submenu shown only in CAD views. Both Swing builders, for a JMenu and for a JMenuBar, add
 * nothing, and only CAD document listener views count its items.
 */
package net.lanmerex.icecomponents.cad;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.IceSubMenu;

@SuppressWarnings("serial")
public class IceCadSubMenu extends IceSubMenu
{
	public IceCadSubMenu(String boxText)
	{
		super(boxText);
	}

	@Override
	public void populateView(JMenu jMenu, IceBoxMainPanel mainPanel) throws Exception
	{
	}

	/**
	 * Also empty, so the submenu is left out of a top-level Swing menu bar as well.
	 */
	@Override
	public void populateView(JMenuBar menu, IceBoxMainPanel iceBoxMainPanel) throws Exception
	{
	}

	@Override
	public int getCountOfMenusItems(AppView appView)
	{
		// Other views get 0, which matches the empty Swing builders above.
		if(appView instanceof ICadIceDocumentListener)
			return super.getCountOfMenusItems(appView);
		return 0;
	}
}
