/*
 * Sends a texture id with its name, and expects no response.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

@Deprecated
public class AddTextureByNameCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private final static String TYPE = "ADD_TEX_NAME";
  
    public AddTextureByNameCommandInvoker(RemoteSceneGraphTransmitter transmitter) 
    {
        super(transmitter, false, TYPE);
    }
        
    public void addTexture(long id, String name)
    {
        MessageData data = new MessageData();
        
        // Unlike most invokers here, no CID is taken from the shared counter.
        data.putLong("T", id);
        data.putString("N", name);
        
        invoke(data);
    }    
}
