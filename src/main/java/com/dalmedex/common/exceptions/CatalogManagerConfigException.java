package com.dalmedex.common.exceptions;

/**
 * A catalog manager configuration file could not be read.
 */
public class CatalogManagerConfigException extends Exception {
	private static final long serialVersionUID = 1L;

	public CatalogManagerConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
