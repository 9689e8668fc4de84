/*
 * Event object that carries only its source, passed straight to EventObject.
 */
package net.lanmerex.icelib.events;

import java.util.EventObject;

public class AttributeProxyChangedEvent extends EventObject
{

    public AttributeProxyChangedEvent(Object arg0)
    {
        super(arg0);

    }

}
