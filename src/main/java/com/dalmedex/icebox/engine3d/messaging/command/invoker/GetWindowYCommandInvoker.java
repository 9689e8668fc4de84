/*
 * getWindowY returns 0 without building or sending any message.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class GetWindowYCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private final static String TYPE = "GET_WIN_Y";

	public GetWindowYCommandInvoker(RemoteSceneGraphTransmitter transmitter)
	{
		super(transmitter, false, TYPE);
	}

    public int getWindowY() {
        return 0;
    }
}
