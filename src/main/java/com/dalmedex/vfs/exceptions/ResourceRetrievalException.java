package com.dalmedex.vfs.exceptions;

/**
 * Thrown when a resource exists but could not be read from its provider.
 */
public class ResourceRetrievalException extends Exception {
	private static final long serialVersionUID = 1L;

	public ResourceRetrievalException(String message, Throwable cause) {
		super(message, cause);
	}
}
