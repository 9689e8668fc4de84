package com.dalmedex.database.commons;

/**
 * A database on a MySQL server: the connection URL is "jdbc:mysql://host/name". A connection
 * opened with {@link ConnectionParameters#NEW} creates the database when it does not exist.
 */
public class MySQLDatabase extends Database {

	public MySQLDatabase(String driverClass, String host, String username, String password) {
		super(driverClass, "jdbc:mysql", host == null || host.startsWith("//") ? host : "//" + host, username, password);
	}

	@Override
	protected String getConnectionURL(String databaseName, boolean createIfMissing) {
		String jdbcUrl = super.getConnectionURL(databaseName, false);
		return createIfMissing ? jdbcUrl + "?createDatabaseIfNotExist=true" : jdbcUrl;
	}
}
