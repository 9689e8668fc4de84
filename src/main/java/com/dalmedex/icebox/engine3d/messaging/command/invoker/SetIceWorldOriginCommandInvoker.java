/*
 * Puts four floats into a SET_ICE_ORIG message for the inherited invoke: lat under X, lon under Y,
 * alt under Z and rot under R. All four are written on every call.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SetIceWorldOriginCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "SET_ICE_ORIG";

	public SetIceWorldOriginCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	public void setIceWorldOrigin(float lat, float lon, float alt, float rot) {
		MessageData msgData = new MessageData();
		msgData.putFloat("X", lat);
		msgData.putFloat("Y", lon);
		msgData.putFloat("Z", alt);
		msgData.putFloat("R", rot);
		invoke(msgData);
	}
}
