/*
 * Registers the SET_3D_TRANS type code with the shared transmitter; set3DMouseTranslateStep
 * accepts x, y and z step values but builds no message and sends nothing.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class Set3DMouseTranslateStepCommandInvoker  extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "SET_3D_TRANS";

    public Set3DMouseTranslateStepCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter, false, TYPE);
    }


    // Intentionally a no-op.
    public void set3DMouseTranslateStep(float stepX, float stepY, float stepZ)
    {
    }
}
