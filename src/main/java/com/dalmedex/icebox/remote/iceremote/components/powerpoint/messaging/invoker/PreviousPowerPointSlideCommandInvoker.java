/*
 * Asks peers to go back one slide: previousSlide puts the id under the "ID" key of a new
 * MessageData and broadcasts it through the inherited invoke, throwing send failures to the
 * caller.
 */
package com.dalmedex.icebox.remote.iceremote.components.powerpoint.messaging.invoker;

import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.AbstractBroadcastCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class PreviousPowerPointSlideCommandInvoker extends
        AbstractBroadcastCommandInvoker {

    /**
     * Message type name reported by getType.
     */
    public static final String TYPE = "Previous PowerPoint Slide";

    public void previousSlide(String id) throws CommandInvokeException {
        MessageData data = new MessageData();
        data.putString("ID", id);
        invoke(data);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
