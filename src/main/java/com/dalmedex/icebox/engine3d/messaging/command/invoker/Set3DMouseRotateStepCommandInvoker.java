/*
 * Registers the SET_3D_ROT type code with the shared transmitter; set3DMouseRotateStep accepts x
 * and y step values but builds no message and sends nothing.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class Set3DMouseRotateStepCommandInvoker  extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "SET_3D_ROT";

    public Set3DMouseRotateStepCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    // Intentionally a no-op.
    public void set3DMouseRotateStep(float stepX, float stepY)
    {
    }
}
