/*
 * Puts a name and three float coordinates into a SET_ICE_LOC message for the inherited invoke: the
 * name under N, lat under X, lon under Y and hgt under Z.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SetIceWorldLocationCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "SET_ICE_LOC";

	public SetIceWorldLocationCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	public void setIceWorldLocation(String name, float lat, float lon, float hgt) {
		MessageData msgData = new MessageData();
		msgData.putString("N", name);
		msgData.putFloat("X", lat);
		msgData.putFloat("Y", lon);
		msgData.putFloat("Z", hgt);
		invoke(msgData);
	}
}
