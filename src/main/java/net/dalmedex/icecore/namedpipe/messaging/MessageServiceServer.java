package net.dalmedex.icecore.namedpipe.messaging;

/**
 * A server that clients connect to; each client gets a message service of its own. Broadcast
 * commands reach every connected client.
 */
public interface MessageServiceServer {

	/**
	 * Starts listening. A failure is reported to the server's event listener.
	 */
	void start();

	/**
	 * Stops listening and closes every client's service.
	 */
	void close();

	/**
	 * @return the broadcast invoker of that class, or null when there is none
	 */
	<T extends CommandInvoker> T getBroadcastCommand(Class<T> commandClass);

	/**
	 * @return an object implementing the forged invoker interface whose calls are sent to every
	 *         connected client
	 * @throws IllegalArgumentException when the interface is not a forged invoker
	 */
	<T> T getForgedBroadcastCommand(Class<T> invokerInterface);
}
