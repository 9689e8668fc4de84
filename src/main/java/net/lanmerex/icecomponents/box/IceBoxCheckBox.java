/*
 * Abstract check box limited to the IceBox main panel. Its constructors pass their arguments
 * straight to IceCheckBox. The generic click handler and both CAD popup builders are empty, so all
 * behaviour comes from boxActionPerformed. Other views report no menu items.
 */
package net.lanmerex.icecomponents.box;

import jcw.AutoCAD.AcadPopupMenu;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.IceCheckBox;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;

@SuppressWarnings("serial")
public abstract class IceBoxCheckBox extends IceCheckBox
{
	public IceBoxCheckBox(String boxText)
	{
		// With one label, the IceCheckBox constructor fills in the other texts itself.
		super(boxText);
	}
	
	public IceBoxCheckBox(String boxText, String cadText)
	{
		super(boxText, cadText);
	}

	public IceBoxCheckBox(String boxText, String cadText, String customCommand)
	{
		super(boxText, cadText, customCommand);
	}

	@Override
	public void actionPerformed(AppView appView)
	{
		//do nothing;
	}

	@Override
	public void populateView(AcadPopupMenu menu, ICadIceDocumentListener iceDocListener) throws Exception
	{
		//do nothing
	}

	@Override
	public void populateView(IceCadPopupMenuContainer iceInteractCadPopUpMenu)
	{
		//do nothing
	}
	
	@Override
	public abstract void boxActionPerformed(IceBoxMainPanel mainPanel);

	@Override
	public int getCountOfMenusItems(AppView appView)
	{
		// A non-IceBox view gets 0, so this box is never counted in CAD menus.
		if(appView instanceof IceBoxMainPanel)
			return super.getCountOfMenusItems(appView);

		return 0;
	}
	
}
