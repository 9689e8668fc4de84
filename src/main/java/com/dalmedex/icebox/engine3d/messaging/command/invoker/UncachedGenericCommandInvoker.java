/*
 * Sends a free-form key and value as strings under K and V in an UNC_GEN_CMD message, through the
 * inherited invoke.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UncachedGenericCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "UNC_GEN_CMD";
	private static final String MSG_KEY = "K";
	private static final String MSG_VALUE = "V";

	public UncachedGenericCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	public void sendGenericCommand(String key, String value) {
		MessageData msgData = new MessageData();
		msgData.putString(MSG_KEY, key);
		msgData.putString(MSG_VALUE, value);
		invoke(msgData);
	}
}
