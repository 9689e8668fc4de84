package com.dalmedex.icebox.icecore.tweaker;

import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedCommandMethod;

/**
 * Base action interface; created reports an entity id together with a client id as a forged
 * command method.
 */
public interface TweakerAction {

    @ForgedCommandMethod
    void created(long uniqueId, long clientId);
}
