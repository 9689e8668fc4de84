/*
 * Packs an x, y, z offset as doubles under keys X, Y and Z and hands it to the inherited invoke.
 * The base constructor receives the SET_HOLOLENS_CAMERA type and the given transmitter.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SetHololensCameraOffsetCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "SET_HOLOLENS_CAMERA";

	public SetHololensCameraOffsetCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	public void setHololensCameraOffset(double x, double y, double z) {
		MessageData msgData = new MessageData();
		msgData.putDouble("X", x);
		msgData.putDouble("Y", y);
		msgData.putDouble("Z", z);
		invoke(msgData);
	}
}
