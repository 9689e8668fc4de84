/*
 * Snapshots every registered player into parallel arrays and sends them as one
 * UPDATE_LIST_OF_PLAYERS message. Player i's values sit at index i in each array, with colors
 * packed three floats per player. The message also carries a class-wide update counter that
 * advances after each send. playerConnected ignores its argument and resends the whole list.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.multiplayer.Player;

import java.util.Collection;
import java.util.Map;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdateListOfPlayersCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    public UpdateListOfPlayersCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter) {
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    private static final String TYPE = "UPDATE_LIST_OF_PLAYERS";

    public void playerConnected(Player p) {
        updateListOfPlayers();
    }

    /**
     * Static and public, so all instances share it; it is written into the message before invoke
     * and incremented only afterwards, so the first list sent carries 0 and the next carries 1.
     */
    public static int currentPlayerListUpdateIndex = 0;

    public void updateListOfPlayers() {
        final Map players = Player.getPlayers();
        final String[] identifiers = new String[players.size()];
        final String[] telemetrySourceTypes = new String[players.size()];
        final String[] externalTelemetrySources = new String[players.size()];
        final float[] colors = new float[players.size() * 3];
        final String[] playerTypes = new String[players.size()];
        final long[] flurryIdenfitiers = new long[players.size()];
        final int[] playerListUpdateIndexes = new int[players.size()];
        final String[] trackingAreaNames = new String[players.size()];
        final String[] avatarChoices = new String[players.size()];
        final long[] externalIdentifiers = new long[players.size()];
        // Position in the parallel arrays; it follows the iteration order of the map's values, so
        // entries line up across arrays only by this index, not by map key.
        int i = 0;
        for (Player p : (Collection<Player>) players.values()) {
            identifiers[i] = p.identifier;
            telemetrySourceTypes[i] = p.telemetrySourceType.name();
            externalTelemetrySources[i] = p.directTelemetrySourceLocation;
            playerTypes[i] = p.playerType.name();
            // Colors are flattened three per player, so player 2 fills slots 6, 7 and 8; only the
            // first three components of p.color are read.
            colors[i * 3 + 0] = p.color[0];
            colors[i * 3 + 1] = p.color[1];
            colors[i * 3 + 2] = p.color[2];
            flurryIdenfitiers[i] = p.flurryIdentifier;
            playerListUpdateIndexes[i] = p.playerListUpdateIndex;
            trackingAreaNames[i] = p.trackingAreaName;
            avatarChoices[i] = p.avatarChoice.toString();
            // A player without an avatar keeps the array's default 0 in its slot.
            if (p.avatar != null) {
                externalIdentifiers[i] = p.avatar.getUniqueId();
            }
            i++;
        }
        final MessageData data = new MessageData();
        data.putStringArray("IDENTIFIERS", identifiers);
        if (telemetrySourceTypes != null) {
            data.putStringArray("TELEMETRY_SOURCE_TYPES", telemetrySourceTypes);
        }
        if (externalTelemetrySources != null) {
            data.putStringArray("EXTERNAL_TELEMETRY_SOURCES", externalTelemetrySources);
        }
        data.putFloatArray("AC", colors);
        data.putStringArray("PLAYER_TYPES", playerTypes);
        data.putLongArray("FIDS", flurryIdenfitiers);
        data.putStringArray("TANS", trackingAreaNames);
        data.putStringArray("ACS", avatarChoices);
        data.putIntArray("PLUIs", playerListUpdateIndexes);
        data.putInt("CPLUI", currentPlayerListUpdateIndex);
        data.putLongArray("EIDS", externalIdentifiers);
        invoke(data);
        currentPlayerListUpdateIndex++;
    }

}
