/*
 * Moves the view to a VR destination named by a remote request. invoke schedules a task on the ICE
 * event queue. Under the solution read lock, that task finds the destination whose unique id
 * matches, derives a world position and direction from its transform, and starts a transition
 * through SceneGraphTransmitter. An id that matches no destination does nothing.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.vr.VRDestination;
import com.dalmedex.icebox.engine3d.vr.movement.ui.VRMovementDialog;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;

import java.util.ArrayList;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class RequestTransitionToCommandInvokeable extends AbstractCommandInvokeable {
    public static final String TYPE = "REQ_TRN_TO";

    @Override
    public void invoke(MessageData messageData, MessageData result) throws Exception {
        // Captured as a final local for the queued task; invoke returns before the transition
        // starts.
        final long id = messageData.getLong("ID");
        ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
            @Override
            public void executeTask() {
                Solution solution = IceBoxApp.getCurrentSolution();
                try {
                    solution.getReadLock();

                    VRDestination destination = null;
                    // Linear search over the sorted destination list; the first destination with a
                    // matching unique id is used.
                    for (VRDestination checkDest : VRMovementDialog.getSortedVRDestinationList(solution)) {
                        if (checkDest.getAspect(IceIdAspect.class).getUniqueId() == id) {
                            destination = checkDest;
                            break;
                        }
                    }

                    if ( destination != null ) {
                        TransformableEntity tentity = (TransformableEntity)destination;

                        Matrix4d mat4d = new Matrix4d(tentity.getEntWorldSpaceMatrix());
                        // The second column of the world matrix, which is the direction the
                        // entity's local Y axis points in world space, is passed as the rotation.
                        Vector3d rot = new Vector3d(mat4d.m01, mat4d.m11,mat4d.m21);

                        // The geometric center is given in local coordinates, so the same world
                        // matrix transforms it into the world-space target position.
                        Point3d pos = new Point3d(tentity.getGeometricCenterPointLocal());
                        mat4d.transform(pos);

                        // The transition starts while the read lock is still held; the lock is
                        // released in finally once this call returns.
                        SceneGraphTransmitter.startTransitionTo(destination, pos, rot, new ArrayList<Long>());
                    }

                }
                finally {
                    solution.releaseReadLock();
                }
            }
        });
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
