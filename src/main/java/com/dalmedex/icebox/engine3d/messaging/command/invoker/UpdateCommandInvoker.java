/*
 * Triggers an UPD command by calling the inherited invoke with null in place of message data, so
 * this class attaches no fields.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class UpdateCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "UPD";

	public UpdateCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	public void update() {
		invoke(null);
	}
}
