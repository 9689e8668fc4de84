/*
 * Binds the SHUT command type and the given RemoteSceneGraphTransmitter to the shared base
 * invoker, passing false for its flag.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class ShutdownCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {

	private static final String TYPE = "SHUT";

	public ShutdownCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}

	public void shutdown() {
	}
}
