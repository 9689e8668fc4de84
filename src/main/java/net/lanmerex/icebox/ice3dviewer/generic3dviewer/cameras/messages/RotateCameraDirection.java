/*
 * Requests rotation of a first-person camera in a FirstPersonCamera.Direction for a number of
 * seconds, tagged with a FirstPersonCamera.Action. The private fields are set once in the
 * constructor. processMessage passes them to handleRotateCameraDirectionMessage on the listener
 * cast to RotateCameraDirection.MessageListener, returning that handler's success flag.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageData;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.FirstPersonCamera;

/** Rotate the camera in a direction. */
public class RotateCameraDirection extends MessageData {
    private FirstPersonCamera.Direction direction;
    private FirstPersonCamera.Action action;
    private float seconds;

    /**
     * Like MoveCameraDirection, seconds sits between direction and action, matching the handler's
     * parameter order rather than the field order.
     */
    public RotateCameraDirection(FirstPersonCamera.Direction direction, float seconds, FirstPersonCamera.Action action) {
        this.direction = direction;
        this.seconds = seconds;
        this.action = action;
    }

    @Override
    public boolean processMessage() {
        return ((MessageListener)listener).handleRotateCameraDirectionMessage(direction, seconds, action);
    }

    @Override
    public Class<? extends MessageDataListener> getMessageDataListenerType() {
        return MessageListener.class;
    }

    /** The desired camera rotation direction changed. */
    public interface MessageListener extends MessageDataListener {
        /**
         * Handle the RotateCameraDirection data object.
         *
         * @return true on success
         */
        boolean handleRotateCameraDirectionMessage(FirstPersonCamera.Direction direction, float seconds,
                                                   FirstPersonCamera.Action action);
    }
}
