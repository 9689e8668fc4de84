/*
 * Sends the id of an entity or light to be removed, and expects no response.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * Response is: void.
 *
 */
public class DestroyEntityOrLightCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private final static String TYPE = "DES_ENT";

	public DestroyEntityOrLightCommandInvoker(RemoteSceneGraphTransmitter transmitter)
	{
		super(transmitter, false, TYPE);
	}
	
    public void destroyEntity(long id)
    {
        MessageData data = new MessageData();
        
        // The command takes the current shared counter value as its CID, and the counter then
        // advances.
        Long idx = index++;
        data.putLong("CID", idx);

        data.putLong("ID", id);
        
        invoke(data);
    }
}
