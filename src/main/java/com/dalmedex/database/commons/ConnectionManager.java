package com.dalmedex.database.commons;

import com.dalmedex.database.commons.exceptions.DatabaseException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;

/**
 * Connects to a set of databases of one server (or embedded engine) by name and lends statements
 * on them. Names are connected in the order given and listed in that order.
 * <p>
 * A MySQL driver or URL gives a {@link MySQLDatabase}; anything else a plain {@link Database}
 * (such as embedded Derby). A {@link DatabaseMonitor} given to the constructor is registered as a
 * shutdown hook, so the databases are shut down cleanly when the program ends.
 */
public class ConnectionManager {
	private static Logger logger = Logger.getLogger(ConnectionManager.class);

	/** Every manager made, so {@link #shutDown()} can reach them all. */
	private static final Set<ConnectionManager> MANAGERS = Collections.newSetFromMap(new WeakHashMap<>());

	private final Database database;
	private final Set<String> connectedDatabases = new LinkedHashSet<>();

	public ConnectionManager(String driverClass, String url, String host, String username, String password, DatabaseMonitor monitor) {
		boolean mysql = (driverClass != null && driverClass.toLowerCase().contains("mysql"))
				|| (url != null && url.toLowerCase().contains("mysql"));
		this.database = mysql ? new MySQLDatabase(driverClass, host, username, password)
				: new Database(driverClass, url, host, username, password);
		synchronized (MANAGERS) {
			MANAGERS.add(this);
		}
		if (monitor != null) {
			monitor.watch(this);
			try {
				Runtime.getRuntime().addShutdownHook(monitor);
			} catch (IllegalStateException | IllegalArgumentException e) {
				logger.warn("The database monitor could not be registered", e);
			}
		}
	}

	/**
	 * Connects to each of the comma-separated database names that is not connected yet.
	 *
	 * @throws DatabaseException when a database cannot be connected
	 */
	public synchronized void connect(String databaseNames) {
		if (databaseNames == null) {
			return;
		}
		for (String name : databaseNames.split(",")) {
			String n = name.trim();
			if (!n.isEmpty()) {
				database.createConnection(n);
				connectedDatabases.add(n);
			}
		}
	}

	/**
	 * @return the names of the connected databases, in the order they were connected
	 */
	public synchronized List<String> getConnectedDatabases() {
		return new ArrayList<>(connectedDatabases);
	}

	/**
	 * Lends a statement on a connected database; give it back with
	 * {@link #returnStatement(String, Statement)}.
	 *
	 * @throws DatabaseException when the database is not connected or no statement can be made
	 */
	public Statement leaseStatement(String databaseName) {
		try {
			return database.createStatement(databaseName);
		} catch (SQLException e) {
			throw new DatabaseException("Could not create a statement for " + databaseName + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Lends a prepared statement for the SQL on a connected database.
	 *
	 * @throws DatabaseException when the database is not connected
	 */
	public PreparedStatement leasePreparedStatement(String databaseName, String sql) throws SQLException {
		return database.createPreparedStatement(databaseName, sql);
	}

	public void returnStatement(String databaseName, Statement statement) {
		database.returnStatement(databaseName, statement);
	}

	public synchronized void disconnect(String databaseName) {
		database.closeConnection(databaseName);
		connectedDatabases.remove(databaseName);
	}

	public synchronized void closeConnections() {
		database.closeConnections();
		connectedDatabases.clear();
	}

	synchronized void shutDownDatabases() {
		database.shutDown();
		connectedDatabases.clear();
	}

	/**
	 * Shuts down the databases of every connection manager.
	 */
	public static void shutDown() {
		List<ConnectionManager> managers;
		synchronized (MANAGERS) {
			managers = new ArrayList<>(MANAGERS);
		}
		for (ConnectionManager manager : managers) {
			try {
				manager.shutDownDatabases();
			} catch (RuntimeException e) {
				logger.warn("Problem shutting down a connection manager", e);
			}
		}
	}
}
