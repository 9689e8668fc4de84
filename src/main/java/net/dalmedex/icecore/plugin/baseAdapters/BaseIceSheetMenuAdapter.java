/*
 * Default IceSheetMenuAdapter whose four menu builders (file, edit, view and popup) each return
 * null rather than a list, so a subclass overrides only the menus it extends.
 */
package net.dalmedex.icecore.plugin.baseAdapters;

import java.util.List;

import javax.swing.JMenuItem;

import net.dalmedex.icecore.plugin.systemInterfaces.IceSheetMenuAdapter;

public class BaseIceSheetMenuAdapter implements IceSheetMenuAdapter 
{

	@Override
	public List<JMenuItem> buildFileMenu()
	{
		return null;
	}

	@Override
	public List<JMenuItem> buildEditMenu() 
	{
		return null;
	}

	@Override
	public List<JMenuItem> buildViewMenu() 
	{
		return null;
	}

	@Override
	public List<JMenuItem> buildPopupMenu() 
	{
		return null;
	}

	
}
