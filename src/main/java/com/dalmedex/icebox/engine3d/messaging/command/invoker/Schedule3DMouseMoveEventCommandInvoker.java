/*
 * Registers the SCHED_3D_EVT type code with the shared transmitter through the base constructor;
 * schedule3DMouseMoveEvent builds no message and sends nothing.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class Schedule3DMouseMoveEventCommandInvoker  extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "SCHED_3D_EVT";

    public Schedule3DMouseMoveEventCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    // Intentionally a no-op.
    public void schedule3DMouseMoveEvent()
    {
    }
}
