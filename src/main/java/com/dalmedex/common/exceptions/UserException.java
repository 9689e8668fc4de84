package com.dalmedex.common.exceptions;

/**
 * The user stopped an operation (for example by declining to try again); the cause tells what was
 * going on.
 */
public class UserException extends Exception {
	private static final long serialVersionUID = 1L;

	public UserException(Throwable cause) {
		super(cause);
	}
}
