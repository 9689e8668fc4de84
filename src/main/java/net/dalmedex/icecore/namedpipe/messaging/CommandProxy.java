package net.dalmedex.icecore.namedpipe.messaging;

import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageEnvelope;

/**
 * Proxy of a {@link CommandInvoker}: invokes the command the other side created for it.
 */
public class CommandProxy extends BasicProxy<CommandInvoker> {

	CommandProxy(AbstractMessageService<?> service, long id, String type) {
		super(service, id, true, type);
	}

	/**
	 * Makes the other side create the command.
	 */
	public void sendCreate() throws MessageException {
		MessageEnvelope envelope = envelope(MessageEnvelope.Kind.CREATE, null);
		envelope.setType(getType());
		send(envelope);
	}

	/**
	 * Invokes the command and waits for its answer.
	 *
	 * @param data the data to send; null sends none
	 * @return the data the command returned (empty when it returned none)
	 * @throws CommandInvokeException when the command could not be sent, the connection closed
	 *         before the answer, or the command failed on the other side
	 */
	public MessageData invoke(MessageData data) throws CommandInvokeException {
		if (!isOpen()) {
			throw new CommandInvokeException("Cannot invoke " + getType() + ": the proxy is destroyed or its service closed");
		}
		return getService().invoke(this, data);
	}

	/**
	 * Invokes the command without waiting: no answer is sent back, and a failure on the other side
	 * is only logged there.
	 *
	 * @throws CommandInvokeException when the command could not be sent
	 */
	public void send(MessageData data) throws CommandInvokeException {
		if (!isOpen()) {
			throw new CommandInvokeException("Cannot invoke " + getType() + ": the proxy is destroyed or its service closed");
		}
		try {
			send(envelope(MessageEnvelope.Kind.INVOKE, data));
		} catch (MessageException e) {
			throw new CommandInvokeException("Could not send command " + getType(), e);
		}
	}
}
