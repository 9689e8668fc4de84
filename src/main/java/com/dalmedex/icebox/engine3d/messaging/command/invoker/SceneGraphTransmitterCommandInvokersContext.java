/*
 * Builds the full invoker list for a transmitter. The inherited addInvokers set goes in first,
 * followed by a texture response, a mesh response and a manufacturing-info invoker, all created
 * anew on each call.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import java.util.ArrayList;
import java.util.List;

import net.dalmedex.icecore.namedpipe.messaging.CommandInvoker;

public class SceneGraphTransmitterCommandInvokersContext  extends AbstractSceneGraphTransmitterCommandInvokersContext<CommandInvoker> {

    public SceneGraphTransmitterCommandInvokersContext(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter);
    }

    @Override
    public Iterable<CommandInvoker> createCommandInvokers(){
        final List<CommandInvoker> invokers = new ArrayList<CommandInvoker>();
        addInvokers(invokers);

        // These three are constructed without the transmitter, so they do not come from
        // addInvokers and are appended here after it.
        invokers.add(new TextureResponseCommandInvoker());
        invokers.add(new MeshResponseCommandInvoker());

        DisplayManufacturingInfoCommandInvoker manufacturingInfo = new DisplayManufacturingInfoCommandInvoker();
        invokers.add(manufacturingInfo);

        return invokers;
    }
}
