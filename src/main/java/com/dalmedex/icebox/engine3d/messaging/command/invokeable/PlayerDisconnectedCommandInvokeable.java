/*
 * Handles PLAYER_DISCONNECTED by removing the player whose FID is in the message from the Player
 * registry at once, then removing it from SceneGraphTransmitter on the ICE event queue.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.multiplayer.Player;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class PlayerDisconnectedCommandInvokeable extends AbstractCommandInvokeable
{
	public static final String TYPE = "PLAYER_DISCONNECTED";
	
	@Override
	public void invoke(MessageData inputs, MessageData outputs) throws Exception
	{
		executeDisconnectPlayer(inputs.getLong("FID"));
	}
	
	/**
	 * Public and static, so a disconnect can run without a message; identifier is the same id sent
	 * as FID on connect.
	 */
	public static void executeDisconnectPlayer(final long identifier)
	{
		//Deregister this mofo
		Player.removePlayer(identifier);
		
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("AvatarDestroyAction")
		{
			@Override
			public void executeTask()
			{
				//remove viewer avatar from 3D engine
				SceneGraphTransmitter.removePlayer(identifier);
			}
		});
	}

	@Override
	public String getType()
	{
		return TYPE;
	}
}
