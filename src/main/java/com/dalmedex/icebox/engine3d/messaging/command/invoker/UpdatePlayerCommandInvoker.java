/*
 * Sends a single key/value change for one player as an UPDATE_PLAYER message, identified by the
 * player's identifier string.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.multiplayer.Player;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdatePlayerCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    public UpdatePlayerCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter) {
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    private static final String TYPE = "UPDATE_PLAYER";

    public void updatePlayer(Player p, String key, String value) {
        final MessageData data = new MessageData();
        data.putString("ID", p.identifier);
        // Key and value are joined with '=', so key "color" and value "red" give "color=red"; a
        // null key or value becomes the text null.
        data.putString("DATA", key + "=" + value);
        invoke(data);
    }

    public static int currentPlayerListUpdateIndex = 0;
}
