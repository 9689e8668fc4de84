/*
 * Sends one entity's transform array as an UP_ENT_TRANS message: the transforms go under M, the
 * entity id under ID and the item index under I.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdateEntityTransformsCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "UP_ENT_TRANS";

	public UpdateEntityTransformsCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	public void updateEntityTransforms(long entityId, int itemIndex, double[] transforms) {
		MessageData msgData = new MessageData();
		// The inherited index is sent as CID and then incremented. If index is 7, this message
		// carries 7 and index becomes 8.
		msgData.putLong("CID", index);
		index++;

		msgData.putLong("ID", entityId);
		msgData.putInt("I", itemIndex);
		msgData.putDoubleArray("M", transforms);

		invoke(msgData);
	}
}
