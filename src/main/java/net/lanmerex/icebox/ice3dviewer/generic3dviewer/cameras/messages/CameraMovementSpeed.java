/*
 * Carries a movement speed in distance per second and a rotation speed in degrees per second to a
 * CameraMovementSpeed.MessageListener. Both values have public setters, so a sender can adjust
 * them after construction. processMessage reads the fields when it is called, so the latest values
 * are the ones passed on.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageData;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;

/** Set the camera movement and rotation speeds. */
public class CameraMovementSpeed extends MessageData {
    /**
     * Distance per second, passed as the first handler argument. No range is enforced, so zero or
     * negative values are forwarded as given.
     */
    private float moveDistPerSec;
    private float degreesPerSec;

    public CameraMovementSpeed(float moveDistPerSec, float degreesPerSec) {
        this.moveDistPerSec = moveDistPerSec;
        this.degreesPerSec = degreesPerSec;
    }

    /** {@see:net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.CameraMovementSpeed#moveDistPerSec} */
    public float getMoveDistPerSec() {
        return moveDistPerSec;
    }

    /** {@see:net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.CameraMovementSpeed#moveDistPerSec} */
    public void setMoveDistPerSec(float moveDistPerSec) {
        this.moveDistPerSec = moveDistPerSec;
    }

    /** {@see:net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.CameraMovementSpeed#degreesPerSec} */
    public float getDegreesPerSec() {
        return degreesPerSec;
    }

    /** {@see:net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.CameraMovementSpeed#degreesPerSec} */
    public void setDegreesPerSec(float degreesPerSec) {
        this.degreesPerSec = degreesPerSec;
    }

    @Override
    public boolean processMessage() {
        // Movement speed comes first and rotation speed second, matching the constructor. Both are
        // floats, so swapping them would compile and silently mix up the units.
        return ((MessageListener)listener).handleCameraMovementSpeedMessage(moveDistPerSec, degreesPerSec);
    }


    @Override
    public Class<? extends MessageDataListener> getMessageDataListenerType() {
        return MessageListener.class;
    }

    /** The desired camera movement speed changed. */
    public interface MessageListener extends MessageDataListener {
        /**
         * Handle the CameraMovementSpeed message.
         *
         * @return true on success
         */
        boolean handleCameraMovementSpeedMessage(float moveDistPerSec, float degreesPerSec);
    }
}
