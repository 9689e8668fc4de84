package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.multiplayer.Player;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * Sends a command to attach an entity to an avatar, or detach it.
 * The data sent by the command is:
 * 
 * 		CID: The Command Index
 *      EID: The Entity Index
 *      PID: The ID of the player
 *      AREA: The tracking area of the player
 *      ON: The value defining whether the entity is now attached or not
 *
 */
public class AttachEntityToAvatarCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {

    private final static String TYPE = "ATTACH_ENT";

	public AttachEntityToAvatarCommandInvoker(RemoteSceneGraphTransmitter transmitter)
	{
		super(transmitter, false, TYPE);
	}
    
    /**
     * Attach the entity specified by the id to the avatar specified by the player, or detach the entity.
     */
    public void attachEntityToAvatar(Player attachToPlayer, long entityId, boolean show)
    {
        MessageData data = new MessageData();
        
        // CID is taken from the counter shared by all invokers.
        Long idx = index++;
        data.putLong("CID", idx);

        data.putLong("EID", entityId);
        
        // A null player still sends PID and AREA, as empty strings. That keeps all five fields
        // present in every message, whether attaching or detaching.
        if (attachToPlayer != null) {
            data.putString("PID", attachToPlayer.identifier);
            data.putString("AREA", attachToPlayer.trackingAreaName);   
        }
        else {
            data.putString("PID", "");
            data.putString("AREA", "");
        }

        data.putBoolean("ON", show);
        
        invoke(data);
    }
    
    @Override
    public String getType() {
    	return TYPE;
    }
}
