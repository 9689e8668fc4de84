/*
 * Sends a REPLACE_TEX_REFERENCES message through the inherited invoke, with the old texture id
 * under O and the new one under N. The class is marked deprecated.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

@Deprecated
public class ReplaceTextureReferencesCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "REPLACE_TEX_REFERENCES";

    public ReplaceTextureReferencesCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    public void replaceTextureReferences(long oldId, long newId){
        MessageData data = new MessageData();
        // Both ids travel as plain longs, unlike the selection command, which packs its ids into
        // doubles.
        data.putLong("O", oldId);
        data.putLong("N", newId);

        invoke(data);
    }
}
