/*
 * getGameTime returns 0.0 without building or sending a message.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class GetGameTimeCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private final static String TYPE = "GAME_TIME";

	public GetGameTimeCommandInvoker(RemoteSceneGraphTransmitter transmitter)
	{
		super(transmitter, false, TYPE);
	}
    
    public double getGameTime()
    {
        return 0.0;
    }
}
