package net.dalmedex.icecore.namedpipe.messaging.exception;

/**
 * Thrown to the invoking side when a command could not be delivered, when the connection closed
 * before the answer came, or when the command threw on the remote side. In the last case the
 * message names the remote exception's class and carries its message.
 */
public class CommandInvokeException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommandInvokeException(String message) {
		super(message);
	}

	public CommandInvokeException(String message, Throwable cause) {
		super(message, cause);
	}
}
