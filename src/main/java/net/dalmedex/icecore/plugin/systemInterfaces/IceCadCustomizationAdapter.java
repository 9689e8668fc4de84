package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;

import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.layers.IceCadLayerDefinition;

/**
 * This interface is used to add custom layer definitions to IceCAD.
 *
 *
 */
public interface IceCadCustomizationAdapter
{
    /**
     * Returns extra IceCAD layer definitions built from the given node container root.
     */
    List<IceCadLayerDefinition> getIceCadLayerDefinitions(IceCadNodeContainer root);
}
