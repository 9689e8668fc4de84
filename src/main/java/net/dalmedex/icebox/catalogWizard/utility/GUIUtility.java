/*
 * Builds a Swing popup menu from two parallel lists, adding one item per title in list order.
 */
package net.dalmedex.icebox.catalogWizard.utility;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class GUIUtility
{
	public static JPopupMenu createPopupMenu(ArrayList<String> menuTitles, ArrayList<ActionListener> menuActions)
	{		
		JPopupMenu popupMenu = new JPopupMenu();
		
		for (int i=0; i < menuTitles.size(); i++)
		{
			JMenuItem menuItem = new JMenuItem(menuTitles.get(i));
			
			// A null listener leaves that item with no action; menuActions needs at least as many
			// entries as menuTitles, or get(i) throws.
			if (menuActions.get(i) != null)
			{
				menuItem.addActionListener(menuActions.get(i));
			}
					
			popupMenu.add(menuItem);
		}
		
		return popupMenu;
	}
}
