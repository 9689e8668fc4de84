package net.dalmedex.icecore.namedpipe.messaging;

import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;

/**
 * One connection between this program and another, over which objects are mirrored through
 * proxies and commands are invoked.
 *
 * @param <C> the kind of settings the service was made with
 */
public interface MessageService<C extends MessageServiceContext> {

	/**
	 * Connects, then creates the commands of the context's command invokers.
	 */
	void start() throws MessageException;

	/**
	 * Tells the other side, and closes. Does nothing when already closed.
	 */
	void close();

	/**
	 * @return the settings the service was made with
	 */
	C getContext();

	/**
	 * @return the invoker of that class created on this service, or null when there is none
	 */
	<T extends CommandInvoker> T getCommand(Class<T> commandClass);

	/**
	 * @return an object implementing the forged invoker interface whose calls are sent as
	 *         commands over this service
	 * @throws IllegalArgumentException when the interface is not a forged invoker
	 * @throws IllegalStateException when the command cannot be created on the other side
	 */
	<T> T getForgedCommand(Class<T> invokerInterface);

	/**
	 * Creates the proxy of a local object, known to this side only until it sends its create (a
	 * {@link DataSyncProxy} for a {@link DataMessageable}, a {@link CommandProxy} for a
	 * {@link CommandInvoker}). The object is not given the proxy here.
	 */
	<M extends Messageable> Proxy<M> createProxy(M messageable);

	/**
	 * Stops destroying the proxies of objects that are no longer referenced, so that their
	 * counterparts stay on the other side.
	 */
	void disableProxyCleaning();
}
