/*
 * Unchecked exception with a fixed message, taking no arguments or cause.
 */
package net.dalmedex.icecore.basemodule.baseclasses.exceptions;

public class NonEntityObjectException extends RuntimeException {
	public NonEntityObjectException() {
		super("Functionality not yet implemented for Non-EntityObject or Non-TransformableEntity");
	}
	
}
