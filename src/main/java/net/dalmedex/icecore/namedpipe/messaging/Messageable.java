package net.dalmedex.icecore.namedpipe.messaging;

/**
 * An object that has a counterpart on the other side of a message service, reached through a
 * {@link Proxy}. The type names the counterpart the other side creates.
 */
public interface Messageable {

	/**
	 * @return the type sent when the proxy is created; the other side creates its counterpart by it
	 */
	String getType();

	/**
	 * Gives the object the proxy that links it to its counterpart.
	 */
	void setProxy(Proxy<? extends Messageable> proxy);

	/**
	 * Called when the other side destroyed the proxy; the link is gone.
	 */
	void proxyDestroyed();

	/**
	 * @return true when the service may hold this object weakly and destroy its proxy by itself
	 *         once the object is no longer referenced (garbage collected), false to keep the object
	 *         and its counterpart until the proxy is destroyed explicitly
	 */
	boolean autoGcClean();
}
