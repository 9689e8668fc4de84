/*
 * Property-bound check box limited to the IceBox main panel. It inherits the registration on the
 * named user property and leaves propertyChanged and boxActionPerformed to subclasses. The generic
 * action and the CAD popup builders are empty, and only IceBox views count its menu items.
 */
package net.lanmerex.icecomponents.box;

import jcw.AutoCAD.AcadPopupMenu;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.PropertyIceCheckBox;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;

@SuppressWarnings("serial")
public abstract class PropertyIceBoxCheckBox extends PropertyIceCheckBox
{
	public PropertyIceBoxCheckBox(String boxText, String property)
	{
		// The label doubles as the CAD text, and the parent constructor registers the listener for
		// property.
		super(boxText, property);
	}
	
	@Override
	public abstract void propertyChanged(PropertyChangedEvent event);
	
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
		// Views other than IceBoxMainPanel get 0, so the box stays out of CAD menus even though it
		// still listens for property changes.
		if(appView instanceof IceBoxMainPanel)
			return super.getCountOfMenusItems(appView);

		return 0;
	}
}
