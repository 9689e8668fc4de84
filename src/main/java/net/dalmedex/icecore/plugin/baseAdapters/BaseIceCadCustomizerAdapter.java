/*
 * Abstract base for IceCadCustomizationAdapter, so it cannot be instantiated directly and a
 * concrete subclass must extend it.
 */
package net.dalmedex.icecore.plugin.baseAdapters;

import java.util.List;

import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.layers.IceCadLayerDefinition;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCadCustomizationAdapter;

public abstract class BaseIceCadCustomizerAdapter implements IceCadCustomizationAdapter {


    @Override
    public List<IceCadLayerDefinition> getIceCadLayerDefinitions ( IceCadNodeContainer parentNodeContainer ) {
        // Null, not an empty list, for any parent node container.
        return null;
    }

}
