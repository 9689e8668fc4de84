/*
 * Registers the SET_AMB_OCC type code with the shared transmitter; setAmbientOcclusionSettings
 * accepts a parameter index and a value but builds no message and sends nothing.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class SetAmbientOcclusionSettingsCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "SET_AMB_OCC";

    public SetAmbientOcclusionSettingsCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    // Intentionally a no-op.
    public void setAmbientOcclusionSettings(int parameter, double value)
    {
    }
}
