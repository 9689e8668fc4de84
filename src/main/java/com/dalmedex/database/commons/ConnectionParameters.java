package com.dalmedex.database.commons;

/**
 * How a database connection is opened. {@link #NEW} creates the database when it does not exist
 * yet; without parameters only an existing database is opened.
 */
public final class ConnectionParameters {

	/** Opens the database, creating it first when it does not exist. */
	public static final ConnectionParameters NEW = new ConnectionParameters(true);

	private final boolean createIfMissing;

	private ConnectionParameters(boolean createIfMissing) {
		this.createIfMissing = createIfMissing;
	}

	boolean isCreateIfMissing() {
		return createIfMissing;
	}
}
