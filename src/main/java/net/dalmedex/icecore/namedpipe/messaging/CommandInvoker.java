package net.dalmedex.icecore.namedpipe.messaging;

import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;

/**
 * The invoking side of a command: it creates a proxy of its type on a message service, and the
 * other side creates the command (an {@link AbstractCommandInvokeable}) that runs the invocations.
 */
public interface CommandInvoker extends Messageable {

	/**
	 * Creates this command on the other side of the service, so that it can be invoked there; the
	 * service can then also find this invoker by its class.
	 */
	void createCommand(MessageService<?> messageService) throws MessageException;
}
