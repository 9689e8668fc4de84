package net.dalmedex.icecore.icecad.ice.tree.space;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * Reference to a drawing space in AutoCAD, either model space or a layout
 */
public interface AutoCADDrawingSpace {

    /**
     * Add this drawing space to the data component of the message.
     *
     * @param data the message data to add to
     */
    public void addToData(final MessageData data);

}
