package net.dalmedex.icecore.plugin.systemInterfaces;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.ribbon.RibbonTab;

/**
 * This interface is used to add custom buttons to an IceRibbon.
 *
 * 
 */
public interface IceCadRibbonAdapter
{

    /**
     * Adds custom items to the given ribbon tab.
     *
     * @param iceCadRibbon the ribbon tab to add to
     * @param iceCadIceApp IceCad itself
     */
    void addToRibbon(RibbonTab iceCadRibbon, IceCadIceApp iceCadIceApp);
}
