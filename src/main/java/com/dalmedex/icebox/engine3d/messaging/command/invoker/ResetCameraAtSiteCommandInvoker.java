/*
 * Registers the RES_CAM type code with the shared transmitter; resetCameraAtSite takes no
 * arguments and builds no message, so calling it has no effect.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class ResetCameraAtSiteCommandInvoker  extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "RES_CAM";

    public ResetCameraAtSiteCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    // Intentionally a no-op.
    public void resetCameraAtSite()
    {
    }
}
