/*
 * Sends a light update as an UP_LGT message carrying a light id, a mode and two double arrays,
 * tagged with a running command counter, through the inherited invoke.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdateLightCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    public UpdateLightCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter) {
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    private static final String TYPE = "UP_LGT";

    /**
     * Both arrays are sent exactly as given, with no length check.
     */
    public void updateLight(long pId, int pLightMode, double[] lightMatrix, double[] lightData) {
        MessageData data = new MessageData();
        // Post-increment sends the current counter value and leaves the next value for the
        // following call, so successive calls carry different CID values.
        data.putLong("CID", index++);
        data.putLong("ID", pId);
        data.putInt("LM", pLightMode);
        data.putDoubleArray("M", lightMatrix);
        data.putDoubleArray("P", lightData);
        invoke(data);
    }
}
