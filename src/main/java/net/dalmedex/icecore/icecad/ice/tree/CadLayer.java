/*
 * Each constant describes one drawing layer by name, lock state, visibility and colour value, and
 * caches the IceCadLayer built from them. getLayer returns the cached layer or builds one in the
 * node container reached through the running app's data model listener. createLayer builds a layer
 * in a given container and replaces the cache, and destroyLayer clears the cache so the next
 * getLayer rebuilds it. Enum constants are single shared instances, so each cached layer is shared
 * by all callers.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.dalmedex.icecore.icecad.ice.IceCadDataModelListener;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public enum CadLayer
{
    LAYER_0( "IceLayer0", false, true, 1 ),
    LAYER_1( "IceLayer1", true, true, 2 ),
    LAYER_2( "IceLayer2", false, true, 3 ),
    LAYER_3( "IceLayer3", true, true, 4 ),
    LAYER_DIMENSION( "IceDimensionLayer", true, true, 1 ),
    LAYER_ANNOTATION( "IceAnnotationLayer", true, true, 2 ),
    /**
     * The tag layer is locked exactly when moveable tags are not allowed.
     */
    LAYER_TAG( "IceTagLayer", !IceBoxApp.ALLOW_MOVEABLE_TAGS, true, 1 ),
    LAYER_MOVED_TAG( "IceMovedTagLayer", false, true, 4 ),
    LAYER_ELECTRICAL( "IceElectricalLayer", false, true, 2 ),
    LAYER_STACKED_TILE( "IceStackedTileLayer", true, true, 6 ),
    LAYER_WARNING( "IceWarningLayer", true, true, 1 );

    private final String name;
    private final boolean locked;
    private final boolean visible;
    private final int color;
    private IceCadLayer layer;

    private CadLayer( final String name, final boolean locked, final boolean visible, final int color)
    {
        this.color = color;
        this.locked = locked;
        this.name = name;
        this.visible = visible;
    }       

    /**
     * Always builds a new layer, even when one is cached, and makes it the one getLayer returns
     * from then on.
     */
    public IceCadLayer createLayer(IceCadNodeContainer container)
    {
        layer = new IceCadLayer(container, name, locked, visible, color);
        return layer;
    }
    
    public IceCadLayer getLayer()
    {
        if(layer == null)
        {
            IceCadIceApp iceCadIceApp = IceApp.getIceCadIceApp();
            
            if(iceCadIceApp != null)
            {
                IceCadDataModelListener iceCadDataModelListener = iceCadIceApp.getIceCadDataModelListener();
                
                if(iceCadDataModelListener != null)
                {
                    IceCadNodeContainer nodeContainer = iceCadDataModelListener.getNodeContainer();
                    
                    if(nodeContainer != null)
                    {
                        return createLayer(nodeContainer);
                    }
                }
            }
            
            // Reached when the app, its listener or its node container is null; nothing is cached
            // in that case, so a later call tries again.
            throw new IllegalStateException("Layer can not be created. Is ICEcad running correctly?");
        }
        
        return layer;
    }
    
    public void destroyLayer()
    {
        layer = null;
    }
}
