/*
 * Registers the SCHED_3D_ROT type code with the shared transmitter through the base constructor;
 * schedule3DMouseRotateEvent takes no arguments, builds no message and sends nothing.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class Schedule3DMouseRotateEventCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "SCHED_3D_ROT";

    public Schedule3DMouseRotateEventCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter, false, TYPE);
    }


    // Intentionally a no-op.
    public void schedule3DMouseRotateEvent()
    {
    }
}
