/*
 * Asks a listener to switch to the camera of a given BasicCamera subclass. The message carries the
 * switch duration, the createNewIfNeeded and setFromPrevious flags, an acceleration function and a
 * transition type. All six values are package-private fields set once in the constructor.
 * processMessage forwards them in the same order to the listener cast to
 * SwitchToCamera.MessageListener, whose boolean reports success.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageData;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.AccelerationFunction;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.BasicCamera;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.CameraTransitionType;

/** Switch to a camera of the given class. */
public class SwitchToCamera extends MessageData {
    /**
     * The target camera is identified by its class, not by an instance. The bound restricts it to
     * BasicCamera and its subclasses.
     */
    Class<? extends BasicCamera> cameraClass;
    float totalSeconds;
    boolean createNewIfNeeded;
    boolean setFromPrevious;
    AccelerationFunction accelerationFunction;
    CameraTransitionType transitionType;

    public SwitchToCamera(Class<? extends BasicCamera> cameraClass,
                          float totalSeconds,
                          boolean createNewIfNeeded,
                          boolean setFromPrevious,
                          AccelerationFunction accelerationFunction,
                          CameraTransitionType transitionType) {
        this.cameraClass = cameraClass;
        this.totalSeconds = totalSeconds;
        this.createNewIfNeeded = createNewIfNeeded;
        this.setFromPrevious = setFromPrevious;
        this.accelerationFunction = accelerationFunction;
        this.transitionType = transitionType;
    }

    @Override
    public boolean processMessage() {
        // Arguments go out in constructor order. The two booleans are adjacent, so swapping
        // createNewIfNeeded and setFromPrevious at a call site would compile and go unnoticed.
        return ((MessageListener)listener).handleSwitchToCameraMessage(cameraClass,
                totalSeconds,
                createNewIfNeeded,
                setFromPrevious,
                accelerationFunction,
                transitionType);
    }

    @Override
    public Class<? extends MessageDataListener> getMessageDataListenerType() {
        return MessageListener.class;
    }

    public interface MessageListener extends MessageDataListener {
        /**
         * Handle the SwitchToCamera data object.
         *
         * @return true on success
         */
        boolean handleSwitchToCameraMessage(Class<? extends BasicCamera> cameraClass,
                                            float totalSeconds,
                                            boolean createNewIfNeeded,
                                            boolean setFromPrevious,
                                            AccelerationFunction accelerationFunction,
                                            CameraTransitionType transitionType);
    }
}
