/*
 * Asks peers to advance a slide: nextSlide puts the given id under the "ID" key of a new
 * MessageData and broadcasts it through the inherited invoke, throwing send failures to the
 * caller.
 */
package com.dalmedex.icebox.remote.iceremote.components.powerpoint.messaging.invoker;

import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.AbstractBroadcastCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class NextPowerPointSlideCommandInvoker extends
        AbstractBroadcastCommandInvoker {

	/**
	 * Message type name reported by getType.
	 */
	public static final String TYPE = "Next PowerPoint Slide";

	public void nextSlide(String outMsg) throws CommandInvokeException {
		MessageData data = new MessageData();
		data.putString("ID", outMsg);
		invoke(data);
	}

	@Override
	public String getType() {
		return TYPE;
	}
}
