package com.dalmedex.vfs.credentials;

/**
 * Thrown when a credential handler has no credentials for a resource.
 */
public class MissingCredentialException extends Exception {
	private static final long serialVersionUID = 1L;

	public MissingCredentialException(String message) {
		super(message);
	}
}
