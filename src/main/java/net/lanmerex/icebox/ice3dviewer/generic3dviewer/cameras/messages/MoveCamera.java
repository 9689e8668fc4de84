/*
 * Requests a first-person camera movement. A point, a time and a FirstPersonCamera.Action are
 * stored in public fields. processMessage forwards them to handleMoveCameraMessage on the listener
 * cast to MoveCamera.MessageListener. Because the fields are read only at dispatch, changes made
 * after construction are what the handler receives.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageData;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.FirstPersonCamera;

import org.openmali.vecmath2.Point3f;

public class MoveCamera extends MessageData {
    public Point3f point;
    public float time;
    /**
     * The action is passed through without being inspected or null-checked.
     */
    public FirstPersonCamera.Action action;

    public MoveCamera(Point3f point, float time, FirstPersonCamera.Action action) {
        this.point = point;
        this.time = time;
        this.action = action;
    }

    @Override
    public boolean processMessage() {
        return ((MessageListener)listener).handleMoveCameraMessage(point, time, action);
    }

    @Override
    public Class<? extends MessageDataListener> getMessageDataListenerType() {
        return MessageListener.class;
    }

    /** The desired camera movement changed. */
    public interface MessageListener extends MessageDataListener {
        /**
         * Handle the MoveCamera data object.
         *
         * @return true on success
         */
        boolean handleMoveCameraMessage(Point3f point, float time, FirstPersonCamera.Action action);
    }
}
