/*
 * Sends one numeric parameter change for a node as an UP_N_PARAM message: the node id, the
 * parameter index and its double value, passed straight to the inherited invoke with no checks or
 * conversion.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdateNodeParameterCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    public UpdateNodeParameterCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter) {
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    private static final String TYPE = "UP_N_PARAM";

    public void updateNodeParameter(int pId, int pParameter, double pValue) {
        MessageData data = new MessageData();
        data.putInt("N", pId);
        data.putInt("P", pParameter);
        data.putDouble("V", pValue);
        invoke(data);

    }

}
