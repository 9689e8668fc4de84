/*
 * Supplies the broadcast invoker set for a transmitter. Each call to createCommandInvokers builds
 * a new list and lets the inherited addInvokers fill it, adding nothing beyond that.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import java.util.ArrayList;
import java.util.List;

import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.BroadcastCommandInvoker;

public class SceneGraphTransmitterBroadcastCommandInvokersContext extends AbstractSceneGraphTransmitterCommandInvokersContext<BroadcastCommandInvoker> {

    public SceneGraphTransmitterBroadcastCommandInvokersContext(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter);
    }

    @Override
    public Iterable<BroadcastCommandInvoker> createCommandInvokers(){
        // Because a new list is made on every call, lists returned to different callers are never
        // the same object.
        final List<BroadcastCommandInvoker> invokers = new ArrayList<BroadcastCommandInvoker>();
        addInvokers(invokers);
        return invokers;
    }
}
