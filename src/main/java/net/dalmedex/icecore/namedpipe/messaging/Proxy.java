package net.dalmedex.icecore.namedpipe.messaging;

/**
 * The link between a {@link Messageable} and its counterpart on the other side of a message
 * service.
 *
 * @param <T> the kind of object the proxy links
 */
public interface Proxy<T extends Messageable> {

	/**
	 * Ends the link. The other side is told, and drops its counterpart, when
	 * <code>notifyRemote</code> is true; otherwise only this side forgets the proxy.
	 */
	void destroy(boolean notifyRemote);
}
