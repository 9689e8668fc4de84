package com.dalmedex.icebox.icecore.io.data.cache;

/**
 * ICE-specific data cache exception.
 */
public class DataCacheException extends Exception {

	/**
	 * Default constructor.
	 *
	 * @param message The exception message.
	 */
	public DataCacheException(String message) {
		// Checked exception. setCurrentInstance throws it when the requested instance is not among
		// the available ones.
		super(message);
	}

	/**
	 * Default constructor.
	 *
	 * @param message The exception message.
	 * @param cause Main cause of the exception.
	 */
	public DataCacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
