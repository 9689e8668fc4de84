package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * This interface is used to add custom menus to the 3D menu bar.
 *
 * 
 */
@SuppressWarnings({"JavaDoc"})
public interface Ice3dMenuAdapter
{
    /**
     * This method should return a list of JMenus that will be added to the menu bar.
     *
     * @return a list of JMenus that will be added to the top menu bar
     */
    List<JMenu> buildRootMenus();

    /**
     * This should be a list of menu items that will be inserted into the developer menu top level item.
     *
     * @return the menu items to be added
     */
    List<JMenuItem> buildDeveloperMenu();

    /**
     * Build tools menu
     *
     * @return the list
     */
    List<AbstractAction> buildToolsMenu();
}
