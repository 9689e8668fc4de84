package net.dalmedex.icecore.namedpipe.messaging;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.Operation;

/**
 * An object whose state is kept in step with its counterpart through a {@link DataSyncProxy}: what
 * one side sends with the proxy, the other side receives in {@link #receiveData}.
 */
public interface DataMessageable extends MessageCreateable {

	/**
	 * Receives a create, update or delete sent by the counterpart.
	 */
	void receiveData(Operation operation, MessageData messageData);
}
