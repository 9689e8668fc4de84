/*
 * Lends statements from a Database under a name read from a supplier at construction and again on
 * each reset. Each lease first opens a connection for that name if none is open, and close shuts
 * the whole Database down.
 */
package com.dalmedex.icebox.icecore.io.db;

import com.dalmedex.database.commons.ConnectionParameters;
import com.dalmedex.database.commons.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Supplier;

/**
 * Base implementation of the {@link DBStatementLessor} which uses the {@link Database} as the underlying statement provider
 */
public class BaseDBStatementLessor implements DBStatementLessor, AutoCloseable {

	private final boolean createDbIfMissing;
	private final Supplier<String> databaseNameSupplier;
	private final Database database;
	/**
	 * Stays null until the supplier yields a name; while it is null, leases throw SQLException and
	 * returns do nothing.
	 */
	private String databaseName;

	public BaseDBStatementLessor (Supplier<String> databaseNameSupplier, Database database) {
		this(databaseNameSupplier, database, false);
	}

	public BaseDBStatementLessor (Supplier<String> databaseNameSupplier, Database database, boolean createDbIfMissing) {
		this.createDbIfMissing = createDbIfMissing;
		this.databaseNameSupplier = databaseNameSupplier;
		this.database = database;
		refreshDatabaseName();
	}

	@Override
	public PreparedStatement leasePreparedStatement (String sql) throws SQLException {
		ensureDbConnected();
		return database.createPreparedStatement(databaseName, sql);
	}

	@Override
	public Statement leaseStatement () throws SQLException {
		ensureDbConnected();
		return database.createStatement(databaseName);
	}

	@Override
	public void returnStatement (Statement stmt) {
		// Without a name there is no database to return the statement to, so the call does
		// nothing.
		if (databaseName != null) {
			database.returnStatement(databaseName, stmt);
		}
	}

	@Override
	public void close () {
		if (database != null) {
			database.shutDown();
		}
	}

	private void ensureDbConnected () throws SQLException {
		if (databaseName == null) {
			throw new SQLException("Database name is not defined");
		}
		if (!database.isConnected(databaseName)) {
			final Connection connection;
			if (createDbIfMissing) {
				connection = database.createConnection(databaseName, ConnectionParameters.NEW);
			} else {
				connection = database.createConnection(databaseName);
			}
			// Connections opened here have auto-commit off, so work done on leased statements is
			// not committed statement by statement.
			connection.setAutoCommit(false);
		}
	}

	@Override
	public void reset () {
		// The connection for the old name is closed before the supplier is asked again, so
		// switching to a new name does not leave the old connection open.
		if (databaseName != null) {
			if (database.isConnected(databaseName)) {
				database.closeConnection(databaseName);
			}
		}
		refreshDatabaseName();
	}

	private void refreshDatabaseName () {
		this.databaseName = this.databaseNameSupplier.get();
	}
}
