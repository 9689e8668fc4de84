package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class StartTransitionToCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "START_TRANSITION_TO";

	public StartTransitionToCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	/**
	 * Positions and focal length are converted from inches, but direction is sent as given.
	 * position needs at least three elements, and any extra are ignored.
	 */
	public void startTransitionTo(String experienceLayerId, long layoutId, int transitionType, double[] position, double[] direction, double focalLength, long[] featureIds) {
		MessageData msgData = new MessageData();
		msgData.putLong("EID", layoutId);
		msgData.putString("Id", experienceLayerId);
		msgData.putInt("T", transitionType);
		// inches to meters
		msgData.putDoubleArray("P", new double[]{position[0] * 0.02539999969303608
				, position[1] * 0.02539999969303608
				, position[2] * 0.02539999969303608});
		msgData.putDoubleArray("D", direction);
		msgData.putDouble("FL", focalLength * 0.02539999969303608);
		// A null featureIds leaves out the FIDS key.
		if (featureIds != null) {
			msgData.putLongArray("FIDS", featureIds);
		}
		invoke(msgData);
	}
}
