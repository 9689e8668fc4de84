/*
 * Changes a camera's attach radius. The target, time and relative values come from
 * FloatTransitionMessage, and processMessage forwards them to handleAttachRadiusMessage on the
 * listener cast to AttachRadius.MessageListener.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;

public class AttachRadius extends FloatTransitionMessage {
    public AttachRadius(float target, float time, boolean relative) {
        super(target, time, relative);
    }

    @Override
    public boolean processMessage() {
        // No checks are made on target or time, so zero or negative values reach the handler as
        // given.
        return ((MessageListener)listener).handleAttachRadiusMessage(target, time, relative);
    }

    @Override
    public Class<? extends MessageDataListener> getMessageDataListenerType() {
        return MessageListener.class;
    }

    /** The desired attach radius changed. */
    public interface MessageListener extends MessageDataListener {
        /**
         * Handle the AttachRadius data object.
         *
         * @return true on success
         */
        boolean handleAttachRadiusMessage(float target, float time, boolean relative);
    }
}
