package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;

import net.lanmerex.icecomponents.IceSubMenu;
import net.lanmerex.icecomponents.IceSubMenuJoinable;

/**
 * This interface is used to add custom menus to the top menu bar on {@link net.lanmerex.icebox.IceBoxMainPanel IceBoxMainPanel}.
 *
 * 
 */
@SuppressWarnings({"JavaDoc"})
public interface IceMenuAdapter
{
    /**
     * This method should return a list of menus that will be added into the root menu for the app.
     *
     * @return a list of menus that will be placed into the top menu bar for the app
     */
    List<IceSubMenu> buildRootMenus();
    
    /**
     * This method should return a list of items that will be added into the file menu for the app.
     *
     * @return a list of items that will be placed into the File menu for the app
     */
    List<IceSubMenuJoinable> buildFileMenu();

    /**
     * This method should return a list of items that will be added into the edit menu for the app.
     *
     * @return a list of items that will be placed into the Edit menu for the app
     */
    List<IceSubMenuJoinable> buildEditMenu();

    /**
     * This method should return a list of items that will be added into the view menu for the app.
     *
     * @return a list of items that will be placed into the View menu for the app
     */
    List<IceSubMenuJoinable> buildViewMenu();

    /**
     * This method should return a list of items that will be added into the insert menu for the app.
     *
     * @return a list of items that will be placed into the Insert menu for the app
     */
    List<IceSubMenuJoinable> buildInsertMenu();

    /**
     * This method should return a list of items that will be added into the tools menu for the app.
     *
     * @return a list of items that will be placed into the Tools menu for the app
     */
    List<IceSubMenuJoinable> buildToolsMenu();

    /**
     * This method should return a list of items that will be added into the reports menu for the app.
     *
     * @return a list of items that will be placed into the Reports menu for the app
     */
    List<IceSubMenuJoinable> buildReportsMenu();

    /**
     * This method should return a list of items that will be added into the settings menu for the app.
     *
     * @return a list of items that will be placed into the Settings menu for the app
     */
    List<IceSubMenuJoinable> buildSettingsMenu();

    /**
     * This method should return a list of items that will be added into the expert menu for the app.
     *
     * @return a list of items that will be placed into the Expert menu for the app
     */
    List<IceSubMenuJoinable> buildExpertMenu();

    /**
     * This method should return a list of items that will be added into the help menu for the app.
     *
     * @return a list of items that will be placed into the Help menu for the app
     */
    List<IceSubMenuJoinable> buildHelpMenu();

    /**
     * This should be a list of menu items that will be inserted into the developer menu top level item.
     *
     * @return the menu items to be added
     */
    List<IceSubMenuJoinable> buildDeveloperMenu();
}
