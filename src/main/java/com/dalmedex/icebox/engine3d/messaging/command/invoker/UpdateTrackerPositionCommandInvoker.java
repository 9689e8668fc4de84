/*
 * Sends a tracker's position as an UP_TRACK_POS message, keyed by the tracker id string.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import javax.vecmath.Point3d;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdateTrackerPositionCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    public UpdateTrackerPositionCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter) {
        super(remoteSceneGraphTransmitter, false, TYPE);
	}

    private static final String TYPE = "UP_TRACK_POS";

    public void updateTrackerPosition(String pTrackerId, Point3d pPosition) {
        MessageData data = new MessageData();
        data.putString("T", pTrackerId);
        // Point3d.get copies x, y and z into the three slots, so the point (1, 2, 3) goes out as
        // [1.0, 2.0, 3.0] with no unit scaling.
        double[] vposition = new double[3];
        pPosition.get(vposition);
        data.putDoubleArray("POS", vposition);
        invoke(data);
    }

}
