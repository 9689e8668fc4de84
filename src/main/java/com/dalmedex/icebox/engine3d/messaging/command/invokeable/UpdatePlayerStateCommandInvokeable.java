/*
 * Applies a remote player's reported position and orientation to the PlayerData held locally for
 * that identifier.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.engine3d.multiplayer.MultiplayerState;
import com.dalmedex.icebox.engine3d.multiplayer.PlayerData;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdatePlayerStateCommandInvokeable extends AbstractCommandInvokeable {
    public static final String TYPE = "PLAYER_STATE";

    @Override
    public void invoke(MessageData messageData, MessageData result) throws Exception {
        String identifier = messageData.getString("IDENTIFIER");
        double[] positionArray = messageData.getDoubleArray("POSITION");
        double[] orientationArray = messageData.getDoubleArray("ORIENTATION");

        // Updates for an identifier not already in MultiplayerState are dropped; this handler
        // never adds players.
        if (MultiplayerState.hasPlayer(identifier)) {
            PlayerData playerData = MultiplayerState.getPlayerData(identifier);
            // Values are written into the existing position and orientation objects, so code
            // holding those objects sees the new state.
            playerData.getPosition().set(positionArray);
            playerData.getOrientation().set(orientationArray);
        }
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
