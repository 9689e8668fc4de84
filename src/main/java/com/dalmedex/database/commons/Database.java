package com.dalmedex.database.commons;

import com.dalmedex.database.commons.exceptions.DatabaseException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * Keeps one JDBC connection per database name on one database server (or, for an embedded
 * database such as Derby, one engine) and lends out statements on them.
 * <p>
 * The JDBC URL of a database is built as url + ":" + host, followed by "/" + name when the host is
 * not empty, otherwise by the name directly: url "jdbc:derby", host "" and name "catalogs/Core"
 * give "jdbc:derby:catalogs/Core"; url "jdbc:mysql", host "//localhost" and name "Core" give
 * "jdbc:mysql://localhost/Core".
 * <p>
 * Statements that are returned are kept and lent again; prepared statements are closed when
 * returned.
 */
public class Database {
	private static Logger logger = Logger.getLogger(Database.class);

	private final String driverClass;
	private final String url;
	private final String host;
	private final String username;
	private final String password;

	private final Map<String, Connection> connections = new HashMap<>();
	private final Map<String, Deque<Statement>> idleStatements = new HashMap<>();
	private final Set<Statement> leased = Collections.newSetFromMap(new IdentityHashMap<>());

	public Database(String driverClass, String url, String host, String username, String password) {
		this.driverClass = driverClass;
		this.url = url;
		this.host = host == null ? "" : host;
		this.username = username;
		this.password = password;
	}

	/**
	 * Opens the connection to an existing database, or returns the one already open.
	 *
	 * @throws DatabaseException when the driver is missing or the database cannot be opened
	 */
	public Connection createConnection(String databaseName) {
		return openConnection(databaseName, false);
	}

	/**
	 * Opens the connection with the given parameters, or returns the one already open.
	 */
	public Connection createConnection(String databaseName, ConnectionParameters parameters) {
		return openConnection(databaseName, parameters != null && parameters.isCreateIfMissing());
	}

	private synchronized Connection openConnection(String databaseName, boolean createIfMissing) {
		Connection existing = connections.get(databaseName);
		try {
			if (existing != null && !existing.isClosed()) {
				return existing;
			}
		} catch (SQLException e) {
			// treated as closed
		}
		loadDriver();
		String jdbcUrl = getConnectionURL(databaseName, createIfMissing);
		try {
			Connection connection = isBlank(username) && isBlank(password)
					? DriverManager.getConnection(jdbcUrl)
					: DriverManager.getConnection(jdbcUrl, username, password);
			connections.put(databaseName, connection);
			idleStatements.remove(databaseName);
			logger.debug("Connected to " + databaseName);
			return connection;
		} catch (SQLException e) {
			throw new DatabaseException("Could not connect to database '" + databaseName + "' at " + jdbcUrl + ": " + e.getMessage(), e);
		}
	}

	public synchronized boolean isConnected(String databaseName) {
		Connection connection = connections.get(databaseName);
		try {
			return connection != null && !connection.isClosed();
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Lends a statement on the database's connection; give it back with
	 * {@link #returnStatement(String, Statement)}.
	 *
	 * @throws DatabaseException when the database is not connected
	 */
	public synchronized Statement createStatement(String databaseName) throws SQLException {
		Connection connection = requireConnection(databaseName);
		Deque<Statement> idle = idleStatements.get(databaseName);
		Statement statement = null;
		while (idle != null && !idle.isEmpty() && statement == null) {
			Statement candidate = idle.pop();
			if (!candidate.isClosed()) {
				statement = candidate;
			}
		}
		if (statement == null) {
			statement = connection.createStatement();
		}
		leased.add(statement);
		return statement;
	}

	/**
	 * Lends a prepared statement for the SQL on the database's connection.
	 *
	 * @throws DatabaseException when the database is not connected
	 */
	public synchronized PreparedStatement createPreparedStatement(String databaseName, String sql) throws SQLException {
		PreparedStatement statement = requireConnection(databaseName).prepareStatement(sql);
		leased.add(statement);
		return statement;
	}

	/**
	 * Takes back a lent statement. A null statement, or one of a database that has been closed
	 * meanwhile, is ignored (beyond closing it).
	 */
	public synchronized void returnStatement(String databaseName, Statement statement) {
		if (statement == null) {
			return;
		}
		leased.remove(statement);
		try {
			if (statement instanceof PreparedStatement || !isConnected(databaseName) || statement.isClosed()) {
				statement.close();
				return;
			}
			statement.clearBatch();
			idleStatements.computeIfAbsent(databaseName, k -> new ArrayDeque<>()).push(statement);
		} catch (SQLException e) {
			logger.debug("Could not return a statement of " + databaseName, e);
		}
	}

	/**
	 * Closes the connection to one database, and the statements on it.
	 */
	public synchronized void closeConnection(String databaseName) {
		Deque<Statement> idle = idleStatements.remove(databaseName);
		if (idle != null) {
			for (Statement s : idle) {
				closeQuietly(s);
			}
		}
		Connection connection = connections.remove(databaseName);
		if (connection != null) {
			try {
				if (!connection.isClosed()) {
					if (!connection.getAutoCommit()) {
						connection.commit();
					}
					connection.close();
				}
			} catch (SQLException e) {
				logger.warn("Problem closing the connection to " + databaseName, e);
			}
		}
	}

	/**
	 * Closes every open connection.
	 */
	public synchronized void closeConnections() {
		for (String name : new ArrayList<>(connections.keySet())) {
			closeConnection(name);
		}
		leased.clear();
	}

	/**
	 * Closes every open connection; an embedded Derby database is also shut down, which releases
	 * its files.
	 */
	public synchronized void shutDown() {
		List<String> names = new ArrayList<>(connections.keySet());
		closeConnections();
		if (isEmbeddedDerby()) {
			for (String name : names) {
				try {
					DriverManager.getConnection(getConnectionURL(name, false) + ";shutdown=true");
				} catch (SQLException e) {
					// Derby reports a clean shutdown as SQL state 08006.
					if (!"08006".equals(e.getSQLState())) {
						logger.warn("Problem shutting down database " + name, e);
					}
				}
			}
		}
	}

	/**
	 * The JDBC URL of a database (see the class comment).
	 */
	protected String getConnectionURL(String databaseName, boolean createIfMissing) {
		StringBuilder sb = new StringBuilder(url).append(':').append(host);
		if (!host.isEmpty()) {
			sb.append('/');
		}
		sb.append(databaseName);
		if (createIfMissing && isEmbeddedDerby()) {
			sb.append(";create=true");
		}
		return sb.toString();
	}

	protected boolean isEmbeddedDerby() {
		return url.toLowerCase().startsWith("jdbc:derby") && host.isEmpty();
	}

	private Connection requireConnection(String databaseName) {
		Connection connection = connections.get(databaseName);
		try {
			if (connection == null || connection.isClosed()) {
				throw new DatabaseException("Database '" + databaseName + "' is not connected");
			}
		} catch (SQLException e) {
			throw new DatabaseException("Database '" + databaseName + "' is not usable: " + e.getMessage(), e);
		}
		return connection;
	}

	private void loadDriver() {
		if (isBlank(driverClass)) {
			return;
		}
		try {
			Class.forName(driverClass);
		} catch (ClassNotFoundException e) {
			// Drivers on the class path register themselves with DriverManager (Derby 10.15 and
			// later no longer ship the old embedded driver class in its engine jar); if none
			// serves the URL, connecting fails with that message.
			logger.debug("Driver class " + driverClass + " not found; relying on registered drivers");
		}
	}

	private static void closeQuietly(Statement s) {
		try {
			s.close();
		} catch (SQLException e) {
			// already unusable
		}
	}

	private static boolean isBlank(String s) {
		return s == null || s.isEmpty();
	}
}
