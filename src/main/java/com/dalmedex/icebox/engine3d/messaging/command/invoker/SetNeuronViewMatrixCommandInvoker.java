/*
 * Binds the SET_NEUR_VIEW command type and the given RemoteSceneGraphTransmitter to the shared
 * base invoker, passing false as the base flag.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class SetNeuronViewMatrixCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "SET_NEUR_VIEW";

	public SetNeuronViewMatrixCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	public void setNeuronViewMatrix(double[] viewMatrix) {
	}
}
