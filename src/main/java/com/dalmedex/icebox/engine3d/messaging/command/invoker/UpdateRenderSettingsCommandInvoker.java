/*
 * Declares the UP_REND_SET command type and passes it, together with the transmitter, to the
 * shared invoker base class.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class UpdateRenderSettingsCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    public UpdateRenderSettingsCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter) {
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    private static final String TYPE = "UP_REND_SET";

    public void updateRenderSettings(double[] settings) {
    }

}
