/*
 * Packs a telemetry player address, its port and a caller-supplied string into one PLAYER_PRESENCE
 * message and hands it to the inherited invoke, which sends it through the transmitter given at
 * construction.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdateIcePresenceInfoCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    public UpdateIcePresenceInfoCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter) {
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    /**
     * Static and constant, so it is already set when the constructor passes it to the superclass
     * and when getType returns it.
     */
    private static final String TYPE = "PLAYER_PRESENCE";

    public void updateIcePresenceInfo(String centralizedTelemetryPlayerAddress,
                                      int centralizedTelemetryPlayerPort, String tan) {
        MessageData data = new MessageData();
        data.putString("CENTRALIZED_TELEMETRY_PLAYER_ADDRESS", centralizedTelemetryPlayerAddress);
        data.putInt("CENTRALIZED_TELEMETRY_PLAYER_PORT", centralizedTelemetryPlayerPort);
        data.putString("TAN", tan);
        invoke(data);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
