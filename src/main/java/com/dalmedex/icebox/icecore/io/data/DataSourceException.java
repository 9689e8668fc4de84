package com.dalmedex.icebox.icecore.io.data;

/**
 * Represents an error when connecting to the source.
 */
public class DataSourceException extends Exception {

	/**
	 * Checked exception, so data set callers must handle or declare it.
	 */
	public DataSourceException(String message) {
		super(message);
	}

	public DataSourceException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
