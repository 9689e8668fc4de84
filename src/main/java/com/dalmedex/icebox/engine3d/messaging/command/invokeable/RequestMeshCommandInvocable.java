/*
 * Answers a remote mesh request by asking each registered SceneGraphTransmitterAvenue for the mesh
 * with the given id, then sending the first non-null result back through
 * MeshResponseCommandInvoker. The work runs on the calling thread, and the result argument is not
 * filled in.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.MeshResponseCommandInvoker;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class RequestMeshCommandInvocable extends AbstractCommandInvokeable {
    public static final String TYPE = "REQUEST_MESH";

    private final MessageService<?> messageService;

    public RequestMeshCommandInvocable(MessageService<?> messageService) {
        this.messageService = messageService;
    }

    @Override
    public void invoke(MessageData data, MessageData result) throws Exception {
        long uniqueId = data.getLong("ID");

        RemoteSceneGraphTransmitter.MeshData meshData = null;
        // Avenues are tried in the manager's order and the first one that returns data wins. If
        // none does, null is sent, so the requester still gets a response.
        for (SceneGraphTransmitterAvenue transmitterAvenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            meshData = transmitterAvenue.requestMesh(uniqueId);
            if (meshData != null)
                break;
        }

        MeshResponseCommandInvoker meshResponseInvoker = messageService.getCommand(MeshResponseCommandInvoker.class);
        meshResponseInvoker.send(meshData);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
