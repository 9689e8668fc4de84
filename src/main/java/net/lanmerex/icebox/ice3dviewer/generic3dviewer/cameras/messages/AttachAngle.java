/*
 * Carries a target attach angle (as a point), a transition time and a relative flag to an
 * AttachAngle.MessageListener. processMessage casts the inherited listener to that interface and
 * forwards the three values, returning the handler's result.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;

import org.openmali.vecmath2.Point3f;

public final class AttachAngle extends PointTransitionMessage {
    public AttachAngle() {
        // The point is null, the time is zero and relative is false. The handler receives a null
        // point unless the public field is set first.
        super(null, 0f, false);
    }

    public AttachAngle(Point3f point, float time, boolean relative) {
        super(point, time, relative);
    }

    @Override
    public Class<? extends MessageDataListener> getMessageDataListenerType() {
        return MessageListener.class;
    }

    @Override
    public boolean processMessage() {
        return ((MessageListener)listener).handleAttachAngleMessage(point, time, relative);
    }

    public interface MessageListener extends MessageDataListener {
        /**
         * Handle the AttachAngle data object.
         *
         * @return true on success
         */
        boolean handleAttachAngleMessage(Point3f point, float time, boolean relative);
    }
}
