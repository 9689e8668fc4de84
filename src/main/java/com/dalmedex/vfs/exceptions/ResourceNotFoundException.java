package com.dalmedex.vfs.exceptions;

/**
 * Thrown when no provider holds a resource at the given path.
 */
public class ResourceNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException(String path) {
		super(path);
	}
}
