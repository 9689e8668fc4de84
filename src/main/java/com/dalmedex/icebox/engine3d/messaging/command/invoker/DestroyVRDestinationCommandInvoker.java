/*
 * Sends the id of a VR destination to remove, and expects no response.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class DestroyVRDestinationCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private final static String TYPE = "DES_VR_DEST";

	public DestroyVRDestinationCommandInvoker(RemoteSceneGraphTransmitter transmitter)
	{
		super(transmitter, false, TYPE);
	}
    
    public void destroyVRDestination(long id)
    {
        MessageData data = new MessageData();
        
        // Only the id is sent; no CID is drawn from the shared counter.
        data.putLong("ID", id);

        invoke(data);
    }
    
    @Override
    public String getType() {
    	return TYPE;
    }
}
