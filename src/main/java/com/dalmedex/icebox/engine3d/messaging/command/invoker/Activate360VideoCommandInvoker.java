/*
 * Tells the scene to turn 360-degree video on or off for one player. The fixed sphere rotation is
 * sent with every call.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.multiplayer.Player;

import net.lanmerex.IceApp;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class Activate360VideoCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private final static String TYPE = "ACTIVATE_360VIDEO";

	public Activate360VideoCommandInvoker(RemoteSceneGraphTransmitter transmitter)
	{
		super(transmitter, false, TYPE);
	}
    
    public void set360VideoActive(Player player, boolean on)
    {
        MessageData data = new MessageData();
        // Post-increment: when the counter is 5, this command gets CID 5 and the counter moves on
        // to 6.
        Long idx = index++;
        data.putLong("CID", idx);
        
        // The player must be non-null, because its identifier is read directly.
        data.putString("PID", player.identifier);
        data.putBoolean("ON", on);
        
        data.putFloat("ROTX", IceApp.VIDEO_SPHERE_ROTATION_X);
        data.putFloat("ROTY", IceApp.VIDEO_SPHERE_ROTATION_Y);
        data.putFloat("ROTZ", IceApp.VIDEO_SPHERE_ROTATION_Z);
        
        invoke(data);
    }
    
    @Override
    public String getType() {
    	return TYPE;
    }
}
