package net.dalmedex.icecore.namedpipe.messaging;

import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageEnvelope;

/**
 * A proxy of one message service. Its id was handed out by the side that created it: this side
 * when the proxy is local, the other side when the proxy was made for an object the other side
 * asked for.
 *
 * @param <T> the kind of object the proxy links
 */
public class BasicProxy<T extends Messageable> implements Proxy<T> {

	private final AbstractMessageService<?> service;
	private final long id;
	private final boolean local;
	private final String type;
	private volatile boolean destroyed;

	BasicProxy(AbstractMessageService<?> service, long id, boolean local, String type) {
		this.service = service;
		this.id = id;
		this.local = local;
		this.type = type;
	}

	public void destroy(boolean notifyRemote) {
		if (destroyed) {
			return;
		}
		destroyed = true;
		service.proxyDestroyedLocally(this, notifyRemote);
	}

	/**
	 * @return true until the proxy is destroyed on either side or its service closes
	 */
	public boolean isOpen() {
		return !destroyed && service.isOpen();
	}

	long getId() {
		return id;
	}

	/**
	 * @return true when this side created the proxy and handed out its id
	 */
	boolean isLocal() {
		return local;
	}

	String getType() {
		return type;
	}

	AbstractMessageService<?> getService() {
		return service;
	}

	void markDestroyed() {
		destroyed = true;
	}

	/**
	 * @return a message of the given kind about this proxy
	 */
	MessageEnvelope envelope(MessageEnvelope.Kind kind, MessageData data) {
		MessageEnvelope envelope = new MessageEnvelope(kind);
		envelope.setProxyId(id);
		envelope.setSenderOwned(local);
		envelope.setData(data);
		return envelope;
	}

	void send(MessageEnvelope envelope) throws MessageException {
		if (destroyed) {
			throw new MessageException("Proxy " + id + " of type " + type + " is destroyed");
		}
		service.send(envelope);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + type + " #" + id + (local ? "" : " (remote)") + "]";
	}
}
