package net.dalmedex.icecore.namedpipe.messaging.exception;

/**
 * Thrown when a message service cannot start, send or receive a message.
 */
public class MessageException extends Exception {

	private static final long serialVersionUID = 1L;

	public MessageException(String message) {
		super(message);
	}

	public MessageException(String message, Throwable cause) {
		super(message, cause);
	}
}
