/*
 * Sends a LOAD message carrying two strings through the inherited invoke: the level file name
 * under key L and the second argument under key N.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class LoadLevelCommandInvoker  extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "LOAD";

    public LoadLevelCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    public void loadLevel(String filename, String original)
    {
        MessageData data = new MessageData();

        data.putString("L", filename);
        // Neither string is checked before the message is sent.
        data.putString("N", original);

        invoke(data);
    }
}
