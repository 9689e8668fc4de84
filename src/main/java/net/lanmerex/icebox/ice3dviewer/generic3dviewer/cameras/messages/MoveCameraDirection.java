/*
 * Requests movement of a first-person camera along a FirstPersonCamera.Direction for a number of
 * seconds, tagged with a FirstPersonCamera.Action. The three values are private and fixed at
 * construction. processMessage passes them to the listener cast to
 * MoveCameraDirection.MessageListener and returns that handler's success flag.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageData;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.FirstPersonCamera;

/** Move the camera in a direction. */
public class MoveCameraDirection extends MessageData {
    private FirstPersonCamera.Direction direction;
    private FirstPersonCamera.Action action;
    private float seconds;

    /**
     * The parameter order is direction, seconds, action. This differs from the field order but
     * matches the handler signature, so callers must keep seconds in the middle.
     */
    public MoveCameraDirection(FirstPersonCamera.Direction direction, float seconds, FirstPersonCamera.Action action) {
        this.direction = direction;
        this.action = action;
        this.seconds = seconds;
    }

    @Override
    public boolean processMessage() {
        return ((MessageListener)listener).handleMoveCameraDirectionMessage(direction, seconds, action);
    }

    @Override
    public Class<? extends MessageDataListener> getMessageDataListenerType() {
        return MessageListener.class;
    }

    /** The desired camera movement direction changed. */
    public interface MessageListener extends MessageDataListener {
        /**
         * Handle the MoveCameraDirection data object.
         *
         * @return true on success
         */
        boolean handleMoveCameraDirectionMessage(FirstPersonCamera.Direction direction, float seconds,
                                                 FirstPersonCamera.Action action);
    }
}
