/*
 * Callback that receives the attribute proxy whose value has changed.
 */
package net.lanmerex.icelib.events;

import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

public interface AttributeProxyListener
{
    public void attributeValueChanged(AttributeProxy attributeProxy);
}
