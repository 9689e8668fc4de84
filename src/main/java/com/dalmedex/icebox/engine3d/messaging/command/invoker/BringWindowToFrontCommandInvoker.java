/*
 * Registered with the type WIN_FRONT, but bringWindowToFront builds and sends no message.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class BringWindowToFrontCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private final static String TYPE = "WIN_FRONT";

	public BringWindowToFrontCommandInvoker(RemoteSceneGraphTransmitter transmitter)
	{
		super(transmitter, false, TYPE);
	}

    public void bringWindowToFront()
    {
    }
}
