package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

/**
 * Carries the "IS_DONE" type only; callers polling isDone never see true from it.
 */
public class IsDoneCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "IS_DONE";

    public IsDoneCommandInvoker(RemoteSceneGraphTransmitter transmitter) {
        super(transmitter, false, TYPE);
    }

    // Not sent to the remote side; always reports not done.
    public boolean isDone()
    {
        return false;
    }
}
