/*
 * Answers a remote texture request by asking each registered SceneGraphTransmitterAvenue for the
 * texture with the given id, then sending the first non-null TextureInfo back through
 * TextureResponseCommandInvoker. The work runs on the calling thread, and the result argument is
 * not filled in.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.TextureResponseCommandInvoker;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class RequestTextureCommandInvokeable extends AbstractCommandInvokeable {
    public static final String TYPE = "REQUEST_TEXTURE";

    private final MessageService<?> messageService;

    public RequestTextureCommandInvokeable(MessageService<?> messageService) {
        this.messageService = messageService;
    }

    @Override
    public void invoke(MessageData data, MessageData result) throws Exception {
        long uniqueId = data.getLong("ID");

        RemoteSceneGraphTransmitter.TextureInfo textureInfo = null;
        // Avenues are tried in the manager's order and the first match stops the search. When no
        // avenue knows the id, a null texture is still sent as the response.
        for (SceneGraphTransmitterAvenue transmitterAvenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            textureInfo = transmitterAvenue.requestTexture(uniqueId);
            if (textureInfo != null)
                break;
        }

        TextureResponseCommandInvoker textureResponseCommandInvoker = messageService.getCommand(TextureResponseCommandInvoker.class);
        textureResponseCommandInvoker.send(textureInfo);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
