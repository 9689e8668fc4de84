/*
 * disconnectNeuron sends no message and always returns false.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

public class DisconnectNeuronCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private final static String TYPE = "DISC_NEUR";

	public DisconnectNeuronCommandInvoker(RemoteSceneGraphTransmitter transmitter)
	{
		super(transmitter, false, TYPE);
	}
	
    public boolean disconnectNeuron() {
        // noop
        return false;
    }

}
