package net.dalmedex.icecore.basemodule.baseclasses.exceptions;

/**
 * Unchecked because it extends IllegalStateException, so callers need not declare or catch it.
 * Each constructor only forwards its arguments to the matching superclass constructor.
 */
public class TypeWithNoOptionsException extends IllegalStateException {

	/**
	 * construct a <code>TypeWithNoOptionsException</code> with a given cause.
	 * 
	 * @param cause
	 *            the cause of the exception.
	 */
	public TypeWithNoOptionsException(final Throwable cause){
		super(cause);
	}

	/**
	 * construct a <code>TypeWithNoOptionsException</code> with a given message.
	 * 
	 * @param msg
	 *            the message associated with this exception.
	 */
	public TypeWithNoOptionsException(final String msg){
		super(msg);
	}

	/**
	 * construct a <code>TypeWithNoOptionsException</code> with a given cause
	 * and a given message.
	 * 
	 * @param cause
	 *            the cause of the exception.
	 * @param msg
	 *            the message associated with this exception.
	 */
	public TypeWithNoOptionsException(final String msg, final Throwable cause){
		super(msg, cause);
	}

}
