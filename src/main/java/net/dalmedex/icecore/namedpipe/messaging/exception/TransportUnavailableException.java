package net.dalmedex.icecore.namedpipe.messaging.exception;

/**
 * Thrown when the transport named by a service's URI cannot be reached or opened, for example
 * when nothing listens at the address before the connect timeout ends.
 */
public class TransportUnavailableException extends MessageException {

	private static final long serialVersionUID = 1L;

	public TransportUnavailableException(String message) {
		super(message);
	}

	public TransportUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
