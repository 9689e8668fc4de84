package net.dalmedex.icecore.namedpipe.messaging.message.io;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * One message on the wire: what it does, which proxy it concerns, and its payload.
 * <p>
 * Proxy ids are handed out by each side for the proxies it creates, so a message also says whether
 * the id belongs to its sender ({@link #isSenderOwned()}) or to its receiver.
 */
public class MessageEnvelope {

	/**
	 * What a message does.
	 */
	public enum Kind {
		/** A proxy was created; the receiver creates the object of {@link MessageEnvelope#getType()}. */
		CREATE,
		/** The mirrored object changed. */
		UPDATE,
		/** The mirrored object was deleted. */
		DELETE,
		/** The proxy was destroyed; the receiver drops its object. */
		DESTROY,
		/** A command is invoked; a request id other than 0 asks for a {@link #RESPONSE}. */
		INVOKE,
		/** The answer to an {@link #INVOKE}, with the returned data or an error text. */
		RESPONSE,
		/** The sender is closing the connection. */
		CLOSE
	}

	private final Kind kind;
	private long proxyId;
	private boolean senderOwned;
	private String type;
	private long requestId;
	private String error;
	private MessageData data;

	public MessageEnvelope(Kind kind) {
		if (kind == null) {
			throw new IllegalArgumentException("A message needs a kind");
		}
		this.kind = kind;
	}

	public Kind getKind() {
		return kind;
	}

	public long getProxyId() {
		return proxyId;
	}

	public void setProxyId(long proxyId) {
		this.proxyId = proxyId;
	}

	public boolean isSenderOwned() {
		return senderOwned;
	}

	public void setSenderOwned(boolean senderOwned) {
		this.senderOwned = senderOwned;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getRequestId() {
		return requestId;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	/**
	 * @return for a RESPONSE, the failure text of the remote invocation, or null when it succeeded
	 */
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public MessageData getData() {
		return data;
	}

	public void setData(MessageData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return kind + "[proxy=" + proxyId + (senderOwned ? "/sender" : "/receiver") + ", type=" + type
				+ ", request=" + requestId + (error != null ? ", error=" + error : "") + "]";
	}
}
