package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

/**
 * Registered under the "INIT_CON_NEUR" type, but its one operation never reaches the transmitter.
 */
public class InitializeAndConnectNeuronCommandInvoker  extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "INIT_CON_NEUR";

    public InitializeAndConnectNeuronCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    // Not sent to the remote side; always reports that no connection was made.
    public boolean initializeAndConnectNeuron(String alias, int id)
    {
        return false;
    }
}
