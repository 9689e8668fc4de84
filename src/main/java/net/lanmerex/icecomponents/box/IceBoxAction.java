/*
 * Base for actions that appear only in the IceBox main panel. The CAD popup builders and the
 * generic actionPerformed do nothing, and the menu item count is zero for any other view.
 * Subclasses put their behaviour in boxActionPerformed, which receives the panel.
 */
package net.lanmerex.icecomponents.box;

import javax.swing.KeyStroke;

import jcw.AutoCAD.AcadPopupMenu;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.IceAction;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;

public abstract class IceBoxAction extends IceAction
{

	public IceBoxAction(String name, KeyStroke keyStroke)
	{
		super(name, keyStroke);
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
		// Only an IceBoxMainPanel view gets the inherited count; any other view gets 0, which
		// keeps the action out of those menus.
		if(appView instanceof IceBoxMainPanel)
			return super.getCountOfMenusItems(appView);

		return 0;
	}
	
	@Override
	public String getActionInfo()
	{
		// For example, boxText "Save" and cadText "SAVE" give "IceBoxAction :: IceBoxName:Save CAD
		// Name:SAVE".
		return "IceBoxAction :: IceBoxName:" + boxText + " CAD Name:" + cadText;
	}
}
