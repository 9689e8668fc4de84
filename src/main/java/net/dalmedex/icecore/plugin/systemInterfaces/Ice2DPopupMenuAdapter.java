package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;

import javax.swing.AbstractAction;

/**
 * Lets a plugin supply the actions shown in the 2D popup menu.
 */
public interface Ice2DPopupMenuAdapter
{
    /**
     * 
     * @return the actions for the 2D popup menu
     */
    public List<AbstractAction> build2DPopupMenu();
}
