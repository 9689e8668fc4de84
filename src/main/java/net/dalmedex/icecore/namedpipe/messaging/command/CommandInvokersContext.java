package net.dalmedex.icecore.namedpipe.messaging.command;

import net.dalmedex.icecore.namedpipe.messaging.CommandInvoker;

/**
 * Supplies the command invokers a message service creates when it connects.
 *
 * @param <T> the kind of invoker supplied
 */
public interface CommandInvokersContext<T extends CommandInvoker> {

	/**
	 * @return new invokers; a service calls this once for each connection it makes
	 */
	Iterable<T> createCommandInvokers();
}
