package net.dalmedex.icecore.namedpipe.messaging;

/**
 * Told of the life of one message service (one connection).
 */
public interface MessageServiceEventListener {

	/**
	 * Called first, with the service the listener belongs to.
	 */
	void setMessageService(MessageService<?> messageService);

	/** The service is connecting. */
	void messageServiceStarting();

	/** The service is connected, and its commands are created. */
	void messageServiceStarted();

	/** The service is about to close, because this side or the other side closes it. */
	void messageServiceWillClose();

	/** The service closed in order. */
	void messageServiceClosed();

	/** The connection broke without being closed. */
	void messageServiceCrashed();
}
