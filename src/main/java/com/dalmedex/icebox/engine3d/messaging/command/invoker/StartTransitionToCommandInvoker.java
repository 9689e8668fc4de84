package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class StartTransitionToCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "START_TRANSITION_TO";

	public StartTransitionToCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	/**
	 * Positions and floor level are converted from inches, but direction is sent as given.
	 * position needs at least three elements, and any extra are ignored.
	 */
	public void startTransitionTo(String experienceLayerId, long destinationId, int destinationType, double[] position, double[] direction, double floorLevel, long[] attachmentIds) {
		MessageData msgData = new MessageData();
		msgData.putLong("EID", destinationId);
		msgData.putString("Id", experienceLayerId);
		msgData.putInt("T", destinationType);
		// inches to meters
		msgData.putDoubleArray("P", new double[]{position[0] * 0.02539999969303608
				, position[1] * 0.02539999969303608
				, position[2] * 0.02539999969303608});
		msgData.putDoubleArray("D", direction);
		msgData.putDouble("FL", floorLevel * 0.02539999969303608);
		// A null attachmentIds leaves out the FIDS key.
		if (attachmentIds != null) {
			msgData.putLongArray("FIDS", attachmentIds);
		}
		invoke(msgData);
	}
}
