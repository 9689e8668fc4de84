/*
 * Runs a list of SQL script files, in order, over one shared connection to the installation's
 * database. Each script is split into statements and committed on its own, so when a later script
 * fails the earlier ones stay committed and the rest are not run.
 */
package com.dalmedex.common;

import com.dalmedex.common.databeans.IceInstallProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs a catalog product's SQL scripts against the catalog database recorded for the installation
 * ("database.driver", "database.url", "database.username", "database.password" in its install
 * properties). Statements end with ';'; lines starting with "--" are comments. Each script runs in
 * one transaction.
 */
public class SQLScriptUtility {
	private static Logger logger = Logger.getLogger(SQLScriptUtility.class);

	private final IceInstallProperties installProperties;

	public SQLScriptUtility(IceInstallProperties installProperties) {
		this.installProperties = installProperties;
	}

	/**
	 * @return false when a script could not be read or a statement failed (the script's changes
	 *         are then undone)
	 */
	public boolean runScripts(File[] scripts) {
		if (scripts == null || scripts.length == 0) {
			return true;
		}
		String url = installProperties.getProperty("database.url", null);
		if (url == null) {
			logger.error("No database is recorded for the installation; the scripts cannot be run");
			return false;
		}
		try {
			// Loading the named driver class registers it with DriverManager; without the property
			// the driver must register itself.
			String driver = installProperties.getProperty("database.driver", null);
			if (driver != null) {
				Class.forName(driver);
			}
		} catch (ClassNotFoundException e) {
			logger.error("The database driver is not available", e);
			return false;
		}
		// The connection is closed however the loop ends; username and password default to empty.
		try (Connection connection = DriverManager.getConnection(url, installProperties.getProperty("database.username", ""),
				installProperties.getProperty("database.password", ""))) {
			for (File script : scripts) {
				if (!runScript(connection, script)) {
					return false;
				}
			}
			return true;
		} catch (SQLException e) {
			logger.error("Could not connect to the catalog database", e);
			return false;
		}
	}

	private static boolean runScript(Connection connection, File script) throws SQLException {
		List<String> statements;
		try {
			statements = splitStatements(new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			logger.error("Could not read " + script, e);
			return false;
		}
		// Auto-commit is switched off so all of the script's statements form one transaction, and
		// the earlier mode is put back in finally.
		boolean autoCommit = connection.getAutoCommit();
		connection.setAutoCommit(false);
		try (Statement statement = connection.createStatement()) {
			for (String sql : statements) {
				statement.execute(sql);
			}
			connection.commit();
			return true;
		} catch (SQLException e) {
			// A failure from rollback itself propagates to runScripts and is logged there.
			connection.rollback();
			logger.error("Script " + script + " failed", e);
			return false;
		} finally {
			connection.setAutoCommit(autoCommit);
		}
	}

	/**
	 * A statement ends at a line whose trimmed text ends with ';', which is dropped: the lines
	 * "CREATE TABLE t (", " id INT", ");" give "CREATE TABLE t (\n id INT\n)". Only whole lines
	 * starting with "--" are skipped, and a ';' in the middle of a line does not split.
	 */
	private static List<String> splitStatements(String text) {
		List<String> statements = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		for (String line : text.split("\\r?\\n")) {
			if (line.trim().startsWith("--")) {
				continue;
			}
			current.append(line).append('\n');
			if (line.trim().endsWith(";")) {
				String sql = current.toString().trim();
				statements.add(sql.substring(0, sql.length() - 1));
				current.setLength(0);
			}
		}
		// Text after the last ';' still becomes a final statement.
		if (!current.toString().trim().isEmpty()) {
			statements.add(current.toString().trim());
		}
		return statements;
	}
}
