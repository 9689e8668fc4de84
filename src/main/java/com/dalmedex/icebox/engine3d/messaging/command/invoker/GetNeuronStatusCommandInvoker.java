/*
 * getNeuronStatus returns 0 without building or sending any message.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class GetNeuronStatusCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private final static String TYPE = "GET_NEUR_STAT";

	public GetNeuronStatusCommandInvoker(RemoteSceneGraphTransmitter transmitter)
	{
		super(transmitter, false, TYPE);
	}
    
    public int getNeuronStatus() {
        // a noop
        return 0;
    }
}
