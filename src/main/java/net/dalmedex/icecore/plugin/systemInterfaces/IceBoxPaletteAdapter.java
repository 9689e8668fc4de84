package net.dalmedex.icecore.plugin.systemInterfaces;

import javax.swing.JPopupMenu;

import net.lanmerex.icelib.main.VisibleSolutionInterface;
import net.dalmedex.icebox.palette.Stamp;

/**
 * Has two populateRightClickMenu overloads, one for palette items and one for Stamps. Both change
 * the passed popup menu in place and return nothing.
 */
public interface IceBoxPaletteAdapter
{
    /**
     * Called when the user right-clicks an item in the IceBox palette.  If you want to change the menu items displayed
     * to the user, you can do that here.
     * @param optionPopupMenu the popup menu to be displayed
     * @param visibleSolutionInterface the VisibleSolutionInterface that is declaring this popupmenu.
     */
    void populateRightClickMenu(JPopupMenu optionPopupMenu, VisibleSolutionInterface visibleSolutionInterface);

    /**
     * Called when the user right-clicks a Stamp in the IceBox palette.  If you want to change the menu items displayed
     * to the user, you can do that here.
     * @param optionPopupMenu the popup menu to be displayed
     * @param stamp the Stamp that is declaring this popupmenu.
     */
    void populateRightClickMenu(JPopupMenu optionPopupMenu, Stamp stamp);
}
