/*
 * Moves the point a camera looks at. PointTransitionMessage holds the target point, time and
 * relative flag. processMessage forwards them to handleLookAtPointMessage on the listener cast to
 * LookAtPoint.MessageListener. The point object is passed by reference, not copied here.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;

import org.openmali.vecmath2.Point3f;

public final class LookAtPoint extends PointTransitionMessage {
    public LookAtPoint(Point3f point, float time, boolean relative) {
        super(point, time, relative);
    }

    @Override
    public Class<? extends MessageDataListener> getMessageDataListenerType() {
        return MessageListener.class;
    }

    @Override
    public boolean processMessage() {
        return ((MessageListener)listener).handleLookAtPointMessage(point, time, relative);
    }

    public interface MessageListener extends MessageDataListener {
        /**
         * Handle the LookAtPoint data object.
         *
         * @return true on success
         */
        boolean handleLookAtPointMessage(Point3f point, float time, boolean relative);
    }
}
