/*
 * Packs a marker's id, entity id, position, angle and tag name into one SET_WORLD_CAL_MARKER
 * message for the inherited invoke.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SetWorldCalibrationMarkerCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {

	private static final String TYPE = "SET_WORLD_CAL_MARKER";

	public SetWorldCalibrationMarkerCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}

	public void updateTrackerPosition(String id, long entityId, String tagName, Point3f pos, float angle) {

		MessageData msgData = new MessageData();

		float[] fVals = new float[3];
		// Copies the x, y and z of pos into fVals, which is sent under O as a three-float array. A
		// null pos throws NullPointerException here, before invoke is reached.
		pos.get(fVals);

		msgData.putString("Id", id);
		msgData.putFloatArray("O", fVals);
		// The angle goes under H and tagName under D, and both are sent even when empty.
		msgData.putFloat("H", angle);
		msgData.putLong("EID", entityId);
		msgData.putString("D", tagName);
		
		invoke(msgData);
	}
}
