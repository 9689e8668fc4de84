/*
 * Binds the SET_U_CAM command type and the given RemoteSceneGraphTransmitter to the shared base
 * invoker, passing false for the base flag.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class SetUnigineCameraCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "SET_U_CAM";

	public SetUnigineCameraCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	public void setUnigineCamera(float x, float y, float z, float dx, float dy, float dz, float dw) {
	}
}
