/*
 * Asks a camera to look at a TransformableEntity over a number of seconds. processMessage forwards
 * the entity and duration to the listener cast to LookAtEntity.MessageListener and returns its
 * success flag.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageData;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;
import net.lanmerex.icelib.main.TransformableEntity;

/** Look at an entity. */
public class LookAtEntity extends MessageData {
    /**
     * This field is package-private, so other classes in this package can read or replace the
     * entity before dispatch. The seconds field stays private.
     */
    TransformableEntity entity;

    private float seconds;

    public LookAtEntity(TransformableEntity entity, float seconds) {
        this.entity = entity;
        this.seconds = seconds;
    }

    @Override
    public boolean processMessage() {
        return ((MessageListener)listener).handleLookAtEntityMessage(entity, seconds);
    }

    @Override
    public Class<? extends MessageDataListener> getMessageDataListenerType() {
        return MessageListener.class;
    }

    /** The desired look at point changed. */
    public interface MessageListener extends MessageDataListener {
        /**
         * Handle the LookAtEntity data object.
         *
         * @return true on success
         */
        boolean handleLookAtEntityMessage(TransformableEntity entity, float seconds);
    }
}
