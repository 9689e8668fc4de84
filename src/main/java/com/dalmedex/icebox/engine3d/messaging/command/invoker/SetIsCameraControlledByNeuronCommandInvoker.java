/*
 * Binds the IS_CAM command type and the given RemoteSceneGraphTransmitter to the shared base
 * invoker, passing false for the base flag.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class SetIsCameraControlledByNeuronCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "IS_CAM";

	public SetIsCameraControlledByNeuronCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	public void setIsCameraControlledByNeuron(boolean controlledByNeuron) {
	}
}
