package com.dalmedex.expressions.exceptions;

/**
 * An expression could not be parsed or evaluated.
 */
public class ExpressionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExpressionException(String message, Throwable cause) {
		super(message, cause);
	}
}
