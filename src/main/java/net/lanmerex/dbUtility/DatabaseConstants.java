/*
 * Shared constants: the encoding DatabaseInteractor uses for URL encoding, integer database type
 * codes it assigns by matching the driver class name, and per-vendor driver class names and JDBC
 * URL prefixes.
 */
package net.lanmerex.dbUtility;

public interface DatabaseConstants
{
	/* Class constants */
	static final String URLEncoding = "UTF-8";
	// Database types
	static final int DB_UNKNOWN = -1;
	static final int DB_MYSQL = 0;
	static final int DB_DERBY = 1;
	static final int DB_ODBC = 2;
	static final int DB_MSSQLSERVER = 3;

	// Drivers
	static final String DRIVER_CLOUDSCAPE = "com.ihost.cs.jdbc.CloudscapeDriver";
	static final String DRIVER_MYSQL = "com.mysql.jdbc.Driver";
	static final String DRIVER_MSSQLSERVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	static final String DRIVER_ODBC = "";

	// DB URLs
	static final String URL_CLOUDSCAPE = "jdbc:cloudscape";
	static final String URL_MYSQL = "jdbc:mySQL";
	/**
	 * createConnectionString appends the colon-prefixed host and the user and password pairs to
	 * this prefix.
	 */
	static final String URL_MSSQLSERVER = "jdbc:sqlserver";
	static final String URL_ODBC = "";
	/* End class constants */
}
