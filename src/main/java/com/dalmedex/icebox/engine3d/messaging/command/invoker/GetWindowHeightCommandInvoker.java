/*
 * getWindowHeight returns a fixed 1080 without building or sending any message.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

/**
 * Gets the height of the window.
 */
public class GetWindowHeightCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private final static String TYPE = "GET_WIN_H";

	public GetWindowHeightCommandInvoker(RemoteSceneGraphTransmitter transmitter)
	{
		super(transmitter, false, TYPE);
	}
	
	public int getWindowHeight() {
        return 1080;
    }
}
