package net.dalmedex.icecore.namedpipe.messaging;

import net.dalmedex.icecore.namedpipe.messaging.command.CommandInvokersContext;
import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.BroadcastCommandInvoker;

/**
 * Settings of a {@link MessageServiceServer}. The command invokers context supplies invokers for
 * each client connection; the broadcast context supplies invokers created once, which reach every
 * connected client.
 */
public class ServerMessageServiceContext extends MessageServiceContext {

	/** Milliseconds the server waits for a new client to introduce itself. */
	public static final int DEFAULT_VERIFICATION_TIMEOUT = 10000;

	private CommandInvokersContext<? extends BroadcastCommandInvoker> broadcastCommandInvokersContext;

	public CommandInvokersContext<? extends BroadcastCommandInvoker> getBroadcastCommandInvokersContext() {
		return broadcastCommandInvokersContext;
	}

	public void setBroadcastCommandInvokersContext(
			CommandInvokersContext<? extends BroadcastCommandInvoker> broadcastCommandInvokersContext) {
		this.broadcastCommandInvokersContext = broadcastCommandInvokersContext;
	}
}
