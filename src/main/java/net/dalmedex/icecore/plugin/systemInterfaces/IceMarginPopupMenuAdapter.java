package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;

import javax.swing.JMenuItem;

import net.lanmerex.icebox.IceBoxMainPanel;

/**
 * The interface which can be used to add items to the margin popup menu.
 *
 * 
 */
public interface IceMarginPopupMenuAdapter
{
    /**
     * will return additional menu items that the developer should add to the
     * margin popup menu.
     *
     * @param mainPanel the main panel
     * @return the margin popup menu items
     */
    public List<JMenuItem> getMarginPopupMenuItems(final IceBoxMainPanel mainPanel);
}
