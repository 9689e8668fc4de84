/*
 * Changes a camera's field of view. The FloatTransitionMessage fields target, time and relative go
 * to handleChangeFovMessage on the listener cast to Fov.MessageListener. That method's boolean
 * becomes the result of processMessage.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;

public final class Fov extends FloatTransitionMessage {
    public Fov(float target, float time, boolean relative) {
        super(target, time, relative);
    }

    @Override
    public boolean processMessage() {
        return ((MessageListener)listener).handleChangeFovMessage(target, time, relative);
    }

    @Override
    public Class<? extends MessageDataListener> getMessageDataListenerType() {
        return MessageListener.class;
    }

    /** The desired FOV changed. */
    public interface MessageListener extends MessageDataListener {
        /**
         * Handle the FOV message.
         *
         * @return true on success
         */
        boolean handleChangeFovMessage(float target, float time, boolean relative);
    }
}
