/*
 * Binds the type code INIT to the shared transmitter through the base constructor. Its initialize
 * method accepts a mission name, arguments, two display flags and a surface size, but builds and
 * sends no message.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class InitializeCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "INIT";

    public InitializeCommandInvoker(RemoteSceneGraphTransmitter transmitter) {
        super(transmitter, false, TYPE);
    }

    // Intentionally a no-op.
    public void initialize(String missionName, String[] argsArray, boolean d3DStereo, boolean desktopMode,
                           int surfaceWidth, int surfaceHeight)
    {
    }
}
