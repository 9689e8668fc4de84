package net.dalmedex.icecore.namedpipe.messaging;

import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageEnvelope;

/**
 * Proxy of a {@link DataMessageable}: sends the object's creation, changes and deletion to its
 * counterpart, which receives them in {@link DataMessageable#receiveData}.
 */
public class DataSyncProxy extends BasicProxy<DataMessageable> {

	DataSyncProxy(AbstractMessageService<?> service, long id, boolean local, String type) {
		super(service, id, local, type);
	}

	/**
	 * Makes the other side create the counterpart, which receives the data as a CREATE.
	 */
	public void sendCreate(MessageData messageData) throws MessageException {
		MessageEnvelope envelope = envelope(MessageEnvelope.Kind.CREATE, messageData);
		envelope.setType(getType());
		send(envelope);
	}

	/**
	 * Sends a change, which the counterpart receives as an UPDATE.
	 */
	public void sendUpdate(MessageData messageData) throws MessageException {
		send(envelope(MessageEnvelope.Kind.UPDATE, messageData));
	}

	/**
	 * Tells the counterpart that the object was deleted; it receives a DELETE. The proxy stays
	 * until destroyed.
	 */
	public void sendDelete() throws MessageException {
		send(envelope(MessageEnvelope.Kind.DELETE, null));
	}
}
