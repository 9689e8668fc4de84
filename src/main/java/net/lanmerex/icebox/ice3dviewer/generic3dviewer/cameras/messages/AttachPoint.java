/*
 * Moves a camera's attach point. PointTransitionMessage stores the target point, time and relative
 * flag, and processMessage passes them unchanged to the listener cast to
 * AttachPoint.MessageListener. getMessageDataListenerType returns that same interface, so the
 * declared type and the cast agree.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;

import org.openmali.vecmath2.Point3f;

public final class AttachPoint extends PointTransitionMessage {
    public AttachPoint(Point3f point, float time, boolean relative) {
        super(point, time, relative);
    }

    @Override
    public Class<? extends MessageDataListener> getMessageDataListenerType() {
        return MessageListener.class;
    }

    @Override
    public boolean processMessage() {
        return ((MessageListener)listener).handleAttachPointMessage(point, time, relative);
    }

    public interface MessageListener extends MessageDataListener {
        /**
         * Handle the AttachPoint data object.
         *
         * @return true on success
         */
        boolean handleAttachPointMessage(Point3f point, float time, boolean relative);
    }
}
