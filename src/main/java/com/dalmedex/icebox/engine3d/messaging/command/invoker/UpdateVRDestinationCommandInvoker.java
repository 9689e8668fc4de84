/*
 * Describes a VR destination to the remote side as one UPD_VR_DEST message: its name joined with a
 * flag, its unique id, a world-space eye point and direction, its floor height, whether it is a
 * stage, and its UI index. The eye point and floor height are scaled by INCHES_TO_METERS, but the
 * direction is not.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.vr.VRDestination;
import com.dalmedex.icebox.engine3d.vr.stages.VRStage;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdateVRDestinationCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    public UpdateVRDestinationCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter) {
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    private static final String TYPE = "UPD_VR_DEST";

    public void updateVRDestination(VRDestination dest, boolean pIsLD) {
        String nodeName = dest.getUiName();
        long id = dest.getAspect(IceIdAspect.class).getUniqueId();
        // The destination must also be a TransformableEntity, or this cast throws
        // ClassCastException.
        TransformableEntity t = (TransformableEntity) dest;
        Matrix4d worldmatrix = new Matrix4d(t.getEntWorldSpaceMatrix());
        // Second column of the world matrix, the image of the local y axis; if the matrix scales,
        // this vector is not unit length.
        Vector3d direction = new Vector3d(worldmatrix.m01, worldmatrix.m11, worldmatrix.m21);
        Point3d eyePoint = new Point3d(t.getGeometricCenterPointLocal());
        // Moves the local geometric center into world space; transform on a Point3d also applies
        // the matrix translation.
        worldmatrix.transform(eyePoint);
        int uiIndex = dest.getIndex();
        MessageData data = new MessageData();
        data.putString("N", nodeName + ":" + pIsLD);
        data.putLong("ID", id);
        data.putFloatArray(
                "EYE",
                new float[] { (float) (eyePoint.x * SceneGraphTransmitter.INCHES_TO_METERS), (float) (eyePoint.y * SceneGraphTransmitter.INCHES_TO_METERS),
                        (float) (eyePoint.z * SceneGraphTransmitter.INCHES_TO_METERS) });
        data.putFloatArray("DIR", new float[] { (float) direction.x, (float) direction.y, (float) direction.z });
        data.putFloat("FH", (float) (dest.getFloorLevel() * SceneGraphTransmitter.INCHES_TO_METERS));
        data.putInt("T", dest instanceof VRStage ? 0 : 1);
        data.putInt("UI", uiIndex);
        invoke(data);

    }

    @Override
	public String getType() {
        return TYPE;
    }

}
