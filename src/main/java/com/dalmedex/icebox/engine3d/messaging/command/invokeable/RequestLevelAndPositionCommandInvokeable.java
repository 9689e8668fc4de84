/*
 * Handles REQUEST_LEVEL by asking SceneGraphTransmitter to update the level; inputs are ignored
 * and no reply data is written.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class RequestLevelAndPositionCommandInvokeable extends AbstractCommandInvokeable
{
	public static final String TYPE = "REQUEST_LEVEL";
	
	@Override
	public void invoke(MessageData inputs, MessageData outputs) throws Exception 
	{
		// Runs directly on the messaging thread, not through the ICE event queue.
		SceneGraphTransmitter.requestUpdateLevel();
	}

	@Override
	public String getType() 
	{
		return TYPE;
	}
}
