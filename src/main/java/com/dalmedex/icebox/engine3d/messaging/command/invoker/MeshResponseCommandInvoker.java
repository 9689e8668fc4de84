/*
 * Answers a mesh request by sending a MESH_RES message through the proxy. The message holds an
 * EXISTS flag and, when a mesh is given, its id, vertices, optional indices and normals, its first
 * texture coordinates and an optional second set. Unlike the scene-graph invokers, it takes no
 * transmitter.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class MeshResponseCommandInvoker  extends AbstractCommandInvoker {
    public static final String TYPE = "MESH_RES";

    public MeshResponseCommandInvoker(){
        super(false);
    }

    public void send(RemoteSceneGraphTransmitter.MeshData resource) throws CommandInvokeException {
        MessageData data = new MessageData();
        // A null resource still sends a message, holding EXISTS false and nothing else.
        data.putBoolean("EXISTS", resource != null);

        if (resource != null)
        {
            data.putLong("ID", resource.meshId);
            // Vertices and UV1 are put without a null check, while I, N and UV2 are left out when
            // they are null.
            data.putFloatArray("V", resource.verts);

            if (resource.indices != null)
            {
                data.putIntArray("I", resource.indices);
            }

            if (resource.normals != null)
            {
                data.putFloatArray("N", resource.normals);
            }

            data.putFloatArray("UV1", resource.texCoords);

            if (resource.texCoords2 != null)
            {
                data.putFloatArray("UV2", resource.texCoords2);
            }
        }

        getProxy().invoke(data);
    }

    @Override  public String getType() { return TYPE; }
}
