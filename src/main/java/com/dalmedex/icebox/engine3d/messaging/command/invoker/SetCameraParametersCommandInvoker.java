/*
 * Sends a SET_CAM_PARAMS message through the inherited invoke. It names a camera under Id, with
 * its position under C, its look-at point under T and its focal length under F; each point is sent
 * as a three-float array.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SetCameraParametersCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "SET_CAM_PARAMS";

    public SetCameraParametersCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    public void setCameraParameters(String cameraName, Point3f loc, Point3f lookAt, float focalLength)
    {
        final MessageData data = new MessageData();

        data.putString("Id", cameraName);

        {
            final float coords[] = new float[3];
            // loc and lookAt must be non-null; a null point throws NullPointerException from get
            // before anything is sent.
            loc.get(coords);
            // The copied array holds the same three values, so C ends up in the same form as T,
            // which puts coords directly.
            data.putFloatArray("C", new float[] {coords[0], coords[1], coords[2]});
        }
        {
            final float coords[] = new float[3];
            lookAt.get(coords);
            data.putFloatArray("T", coords);
        }
        data.putFloat("F", focalLength);

        invoke(data);
    }
}
