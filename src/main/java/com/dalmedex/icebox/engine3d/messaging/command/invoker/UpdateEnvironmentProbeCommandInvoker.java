/*
 * Sends an UP_ENV message with a probe's id, mode, position array and custom parameter array under
 * ID, M, POS and PAR. All four are written on every call.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdateEnvironmentProbeCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "UP_ENV";

	public UpdateEnvironmentProbeCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	public void updateEnvironmentProbe(long id, int mode, double[] position, double[] customParameters) {
		MessageData msgData = new MessageData();

		msgData.putLong("ID", id);
		msgData.putInt("M", mode);
		msgData.putDoubleArray("POS", position);
		msgData.putDoubleArray("PAR", customParameters);
		
		invoke(msgData);
	}
}
