/*
 * Contract for objects that can be sent as message data, drawn through a MessageService, erased,
 * destroyed or detached (erase and destroy can also be forced), and that expose their CAD
 * listener.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import net.dalmedex.icecore.icecad.ice.tree.listener.IceCadListener;
import net.dalmedex.icecore.namedpipe.messaging.DataMessageable;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;

public interface IceCadDbObject extends DataMessageable {

    void drawCad(MessageService<?> messageService);

    void erase();

    void erase(boolean isForced);

    void destroy();

    void destroy(boolean isForced);

    void detach();

    boolean isDetached();

    IceCadListener<?> getCadListener();
}
