package net.lanmerex.icelib.events;

import java.util.EventObject;

public class LayerPropertiesEvent extends EventObject
{
    // fired when a layer is reordered
    public static final int LAYER_ORDER_CHANGED = 0;
    // fired when a layer is turned on or off
    public static final int LAYER_VISIBILITY_CHANGED = 1;

    // fired when a layer is locked or unlocked
    public static final int LAYER_LOCKED_CHANGED = 2;

    public static final int LAYER_VISIBILITY3D_CHANGED = 3;


    private int type = LAYER_ORDER_CHANGED;

    private String layerName = new String();

    /**
     * Stays -1 unless given; what the value means depends on the event type.
     */
    private int newValue = -1;

    /**
     * eventType should be one of the LAYER_*_CHANGED constants; it is stored without checking.
     */
    public LayerPropertiesEvent(Object source, int eventType, String sourceLayerName, int value)
    {
        super(source);
        this.layerName = sourceLayerName;
        this.type = eventType;
        this.newValue = value;
    }

    public String getSourceLayerName()
    {
        return layerName;
    }

    public int getLayerEventType()
    {
        return type;
    }

    public int getEventValue()
    {
        return newValue;
    }
}
