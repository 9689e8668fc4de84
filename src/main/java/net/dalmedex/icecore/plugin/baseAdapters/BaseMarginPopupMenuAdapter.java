/*
 * Default IceMarginPopupMenuAdapter that returns null for the margin popup items and never reads
 * the IceBoxMainPanel passed in.
 */
package net.dalmedex.icecore.plugin.baseAdapters;

import java.util.List;

import javax.swing.JMenuItem;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMarginPopupMenuAdapter;

public class BaseMarginPopupMenuAdapter implements IceMarginPopupMenuAdapter
{

	
	@Override
	public List<JMenuItem> getMarginPopupMenuItems(IceBoxMainPanel icebox) 
	{
		return null;
	}

}
