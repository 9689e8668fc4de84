package com.dalmedex.database.commons.exceptions;

/**
 * A database could not be reached or used: the driver is missing, a connection could not be
 * opened, or a statement was asked of a database that is not connected. Unchecked, so callers
 * that cannot recover let it pass.
 */
public class DatabaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DatabaseException(String message) {
		super(message);
	}

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
