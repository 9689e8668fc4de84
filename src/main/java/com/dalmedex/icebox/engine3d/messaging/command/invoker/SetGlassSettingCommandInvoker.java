/*
 * Sends a SET_GLASS message through the inherited invoke, pairing an integer setting selector
 * under S with a double value under V.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SetGlassSettingCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "SET_GLASS";

    public SetGlassSettingCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    public void setGlassSetting(int glassSetting, double value)
    {
        MessageData msg = new MessageData();
        // Nothing here limits the selector's range; whatever integer is passed is sent as given.
        msg.putInt("S", glassSetting);
        msg.putDouble("V", value);

        invoke(msg);
    }
}
