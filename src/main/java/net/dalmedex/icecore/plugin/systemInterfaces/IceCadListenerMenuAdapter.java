package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;

import net.lanmerex.icecomponents.IceAction;

/**
 * This interface is used to add custom right click menu items.
 *
 * 
 */
public interface IceCadListenerMenuAdapter
{


    /**
     * This method should return an List of IceAction that will be added to the right-click menu.
     * 
     * @return an List of IceAction that will be added to the right click menu
     */
    public List<IceAction> buildRightClickMenu();
}
