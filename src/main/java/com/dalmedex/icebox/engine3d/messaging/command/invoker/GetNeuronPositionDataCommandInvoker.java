package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

/**
 * Would query the Neuron position data. It is not implemented and always returns 0.
 */
public class GetNeuronPositionDataCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private final static String TYPE = "GET_NEUR_POS";

	public GetNeuronPositionDataCommandInvoker(RemoteSceneGraphTransmitter transmitter)
	{
		super(transmitter, false, TYPE);
	}
    
    /**
     * Sends nothing, leaves both arrays untouched and always returns 0.
     */
    public int getNeuronPositionData(float[] reply, int[] waveNumAndHz) {
        // noop
        return 0;
    }
}
