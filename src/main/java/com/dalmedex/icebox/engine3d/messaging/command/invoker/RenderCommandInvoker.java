/*
 * Registers the REN type code with the shared transmitter through the base constructor; render
 * itself builds and sends nothing.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class RenderCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "REN";

    public RenderCommandInvoker(RemoteSceneGraphTransmitter transmitter) {
        super(transmitter, false, TYPE);
    }

    // Intentionally a no-op.
    public void render()
    {
    }
}
