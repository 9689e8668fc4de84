/*
 * Registers the LEV_CAM type code with the shared transmitter; levelCameraView takes a double but
 * builds no message and sends nothing.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class LevelCameraViewCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "LEV_CAM";

    public LevelCameraViewCommandInvoker(RemoteSceneGraphTransmitter transmitter) {
        super(transmitter, false, TYPE);
    }

    // Intentionally a no-op.
    public void levelCameraView(double value)
    {
    }

}
