/*
 * Unchecked exception that carries only a message and no cause.
 */
package net.lanmerex.icelib.main;

public class SafeIterationValidationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SafeIterationValidationException ( String message ) {
		super(message);
	}
}
