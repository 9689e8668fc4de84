/*
 * getWindowWidth returns a fixed 1920 without building or sending any message.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

/**
 * Gets the width of the window
 */
public class GetWindowWidthCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private final static String TYPE = "GET_WIN_W";

	public GetWindowWidthCommandInvoker(RemoteSceneGraphTransmitter transmitter)
	{
		super(transmitter, false, TYPE);
	}
	public int getWindowWidth() {
        return 1920;
    }
}
