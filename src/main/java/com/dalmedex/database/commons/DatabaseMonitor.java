package com.dalmedex.database.commons;

/**
 * Watches over the connections of a {@link ConnectionManager} until the program ends: it is
 * registered as a shutdown hook and closes the manager's connections (shutting an embedded
 * database down cleanly) when the JVM exits.
 */
public class DatabaseMonitor extends Thread {

	private volatile ConnectionManager connectionManager;

	public DatabaseMonitor() {
		super("Database monitor");
	}

	void watch(ConnectionManager manager) {
		this.connectionManager = manager;
	}

	/**
	 * Shuts the watched manager's databases down.
	 *
	 * @throws IllegalStateException when they could not be shut down
	 */
	@Override
	public void run() {
		ConnectionManager manager = connectionManager;
		if (manager == null) {
			return;
		}
		try {
			manager.shutDownDatabases();
		} catch (RuntimeException e) {
			throw new IllegalStateException("The connection manager could not be shut down", e);
		}
	}
}
