/*
 * Asks a camera to attach to a TransformableEntity over a given number of seconds. The entity and
 * duration are fixed at construction, since the fields are private with no accessors.
 * processMessage hands them to the listener cast to AttachEntity.MessageListener and returns its
 * success flag.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageData;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;
import net.lanmerex.icelib.main.TransformableEntity;

/** Attach to an entity. */
public class AttachEntity extends MessageData {
    private TransformableEntity entity;
    private float seconds;

    public AttachEntity(TransformableEntity entity, float seconds) {
        this.entity = entity;
        this.seconds = seconds;
    }

    @Override
    public boolean processMessage() {
        // The cast throws ClassCastException if the inherited listener does not implement this
        // interface.
        return ((MessageListener)listener).handleAttachEntityMessage(entity, seconds);
    }

    @Override
    public Class<? extends MessageDataListener> getMessageDataListenerType() {
        return MessageListener.class;
    }

    /** The desired attach entity changed. */
    public interface MessageListener extends MessageDataListener {
        /**
         * Handle the AttachEntity data object.
         *
         * @return true on success
         */
        boolean handleAttachEntityMessage(TransformableEntity entity, float seconds);
    }
}
