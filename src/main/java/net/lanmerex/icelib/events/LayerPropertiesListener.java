/*
 * Callback that receives a LayerPropertiesEvent when layer properties change.
 */
package net.lanmerex.icelib.events;

public interface LayerPropertiesListener
{
    public void layerPropertiesChanged(LayerPropertiesEvent event);
}
