package net.dalmedex.icecore.namedpipe.messaging.command.broadcast;

import net.dalmedex.icecore.namedpipe.messaging.CommandInvoker;

/**
 * A command invoker that may be created on several message services at once (every client of a
 * server) and reaches all of them with each invocation.
 */
public interface BroadcastCommandInvoker extends CommandInvoker {
}
