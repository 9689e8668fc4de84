/*
 * Manages JDBC connections to MySQL or Derby databases, kept in a map keyed by database name.
 * createAllConnections closes and clears the map, then for each name calls connect, which calls
 * openConnection. openConnection loops until a Derby lock check passes and the driver opens the
 * connection, and it ends the process if the user declines a retry or the connect fails. Callers
 * then fetch connections or statements by name and run queries through executeQuery, which can
 * record timings in queryLog. Static helpers decode URL-encoded text columns. dbName, dbType and
 * host hold the values from the latest openConnection call, and checkIfDBLocked reads them.
 */
package net.lanmerex.icelib.filehandling;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.utilities.IceOptionPane;

import org.apache.log4j.Logger;

public abstract class DatabaseInteractor implements DatabaseConstants
{
	private static Logger logger = Logger.getLogger(DatabaseInteractor.class);;
	/**
	 * Name of the last connection that getConnection found; it is static, so every instance shares
	 * it.
	 */
	public static String lastUsedConnection = "";
	/**
	 * Holds only non-null connections; closing a connection leaves its entry in place.
	 */
	protected HashMap<String,Connection> connections = new HashMap<String,Connection>();
	/**
	 * Each entry is the SQL text, the elapsed nanoseconds and the catalog, separated by tabs;
	 * closeAllConnections prints the list when debug is true.
	 */
	public ArrayList<String> queryLog = new ArrayList<String>();
	/**
	 * Set by openConnection: host keeps the leading ':' that it adds, while dbName keeps the raw
	 * name.
	 */
	protected String host = new String();
	private String dbName = "";
	protected int dbType = DB_MYSQL;
	public static boolean debug = false;
	
	public static final int DB_MYSQL = 0;
	public static final int DB_DERBY = 1;
	
	protected String message = "";

	/*
	 * Creates a database connection.
	 */
	protected synchronized Connection openConnection(
			String url,
			String host,
			String driver,
			String dbName,
			String username,
			String password) 
	{
		Connection conn = null;
		boolean err = true;
		// Stored before the lock check, because checkIfDBLocked builds its lock-file path from
		// this field.
		this.dbName = dbName;
		
		// Any driver class name containing "derby" selects Derby; every other driver is treated as
		// MySQL.
		if(driver.indexOf("derby")>-1)
			dbType = DB_DERBY;
		else 
			dbType = DB_MYSQL;
		
		// attempting to connect
		while(err) {
			// Each pass either waits on a locked Derby database or tries to connect; when the
			// database is locked, Yes waits three seconds and checks again, and No exits with
			// status -1.
			if(checkIfDBLocked()) {
				String busyMessage = "Database is busy. Could not connect to database.";
				busyMessage += "\n\rClick 'Yes' to try again or 'No' to exit";
				int retVal= IceOptionPane.showConfirmDialog(IceApp.getAAppFrame(),busyMessage, "Warning",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				// else exit the program, as the user didn't want to retry to connect and the original file might be the reason of not connecting
				if (retVal== JOptionPane.YES_OPTION) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						System.out.println("Automatically Generated Exception Log(DatabaseInteractor.java,138)["
								+ e.getClass() + "]: " + e.getMessage());
						e.printStackTrace();
					}
				} else {
					logger.fatal("System.exit(-1)");
					err = false;
					System.exit(-1);	
				}
			} else { // if !checkIfDBLocked()	
				try {
					// Loads and instantiates the driver class by name so that DriverManager can
					// find it.
					Class.forName (driver).newInstance ();
					// The '/' is added only when host is non-empty, but host always gets a ':';
					// url "jdbc:mysql", host "db" and name "parts" give "jdbc:mysql:db/parts",
					// while url "jdbc:derby", an empty host and name "parts" give
					// "jdbc:derby:parts".
					if(dbName.length() > 0 && host.length() > 0) dbName = "/"+ dbName;
					host = ":" + host;
					conn = DriverManager.getConnection(url + host + dbName, username, password);
					// If the driver returns a closed connection, err stays true and the loop tries
					// again.
					if (conn.isClosed() == false) err = false;
					this.host = host;
				} catch (Exception t) {
					// Any failure, including a missing driver class, closes a partly opened
					// connection, logs the settings with the password masked, and ends the process
					// with status 3.
					System.out.println("Automatically Generated Exception Log(DatabaseInteractor.java,104)["
							+ t.getClass() + "]: " + t.getMessage());
					logger.fatal("[DatabaseInteractor:openConnection] Error connecting to database : "+t.getMessage());
					try {
						if ( conn!=null)
							conn.close();
					} catch (SQLException problem) {
						// Not worried about this. just clean up
					}
					logger.fatal("Error details: ");
					logger.fatal("URL: "+url);
					logger.fatal("Address: "+host);
					logger.fatal("Driver: "+driver);
					logger.fatal("Database name: "+dbName);
					logger.fatal("Username: "+username);
					logger.fatal("Password: ********");
					System.exit(3);
				}
			}	
		}
		return conn;
	}

	/**
	 * Executes a query on the given statement
	 * @param statement
	 * @param query
	 * @param log Tells if it needs to be added to the query execution log
	 * @return
	 * @throws SQLException
	 */
	public ResultSet executeQuery(Statement statement, String query, boolean log) throws SQLException{
		ResultSet rs = null;
		// The timing covers only the executeQuery call, not reading the rows.
		long start = System.nanoTime();
		rs = statement.executeQuery(query);
		if(log) queryLog.add(query+"\t"+ (System.nanoTime() - start) + "\t"+statement.getConnection().getCatalog());
		return rs;
	}
	
	/**
	 * For an unknown name this returns null and leaves lastUsedConnection unchanged.
	 */
	public Connection getConnection(String dbName) {
			Connection con = connections.get(dbName);
			if(con!= null)
				lastUsedConnection = dbName;
			return con;
	}

	/*
	 * When we need to close all the connections properly, this will do it
	 */
	public void closeAllConnections() {
		// Connections are closed but stay in the map; createAllConnections clears the map
		// afterward.
		for (String dbName : connections.keySet()) {
			Connection con = getConnection(dbName);
			try {
				con.close();
				// to shutdown a single-database use a non-empty database name.
				try{
					// Derby reports a successful system shutdown by throwing SQLException. This
					// call runs after every close, whatever the database type, and any
					// SQLException is ignored.
					DriverManager.getConnection("jdbc:derby:;shutdown=true");
				} catch (SQLException se) {
					//expected to except
				}
				logger.debug("Closed '"+ dbName +"' connection. Status: "+ (con.isClosed() ? "CLOSED":"OPEN"));
				con = null;
			} catch (SQLException sqle) {
				logger.debug("[DatabaseInteractor:closeAllConnections] Could not close "+dbName+" normally.");
				sqle.printStackTrace();
			}
		}
		if(debug) printLogFile();
	}

	public void createAllConnections(Vector<String> databaseNames)
	{
		// Existing connections are closed and dropped first, so afterward the map holds only those
		// names in databaseNames that connected.
		closeAllConnections();
		// clear the map
		connections.clear();
		for (int i=0; i<databaseNames.size(); i++)
		{
			logger.debug("Opening database: "+ databaseNames.elementAt(i));
			// Uses the application's default URL, host, driver and credentials.
			Connection conn = connect(databaseNames.elementAt(i));
			if(conn != null) {
				try {
					// Connections from this overload are set read-only; if that fails, the error
					// is printed and the connection is still stored.
					conn.setReadOnly(true);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				connections.put(databaseNames.elementAt(i), conn);
			} else {
				logger.warn("[DBRead:createAllConnections] Could not connect to "+databaseNames.elementAt(i));
			}
		}
	}
	/**
	 * Same as the overload above, but it uses the given credentials and leaves the connections
	 * writable.
	 */
	public void createAllConnections(Vector<String> databaseNames, String username, String password)
	{
		closeAllConnections();
		// clear the map
		connections.clear();
		for (int i=0; i<databaseNames.size(); i++)
		{
			logger.debug("Opening database: "+ databaseNames.elementAt(i));
			Connection conn = connect(IceBoxApp.DATABASE_URL, IceBoxApp.DATABASE_HOST, IceBoxApp.DATABASE_DRIVER, databaseNames.elementAt(i), username, password);
			if(conn != null) {
				connections.put(databaseNames.elementAt(i), conn);
			} else {
				logger.warn("[DBRead:createAllConnections] Could not connect to "+ databaseNames.elementAt(i));
			}
		}
	}
	
	private void printLogFile() {
		if(queryLog.size() > 0) {
			logger.debug("--- Database Load Log ---");
			for(int i=0; i<queryLog.size(); i++) {
				logger.debug(queryLog.get(i));
			}
			logger.debug("--- End Load Log ---");
		}
	}

	public boolean checkIfDBLocked()
	{
		// The path is relative to the working directory unless dbName is absolute.
		String dbLockFile = dbName + "/db.lck";
		
		File lockFile = new File(dbLockFile);
		
		// remove any leftover lock file before checking
		try {
			// The delete runs before the test, so the method returns true only when the file still
			// exists after the delete and the type is Derby; for MySQL it returns false.
			lockFile.delete();
		} catch (Exception e1) {
			System.out.println("Automatically Generated Exception Log(DatabaseInteractor.java,269)[" + e1.getClass()
					+ "]: " + e1.getMessage());
		}
		
		if(lockFile.exists() && dbType == DB_DERBY) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String encode(String in) {
		String out = "";
		try {
			// On UnsupportedEncodingException the empty string is returned.
			out = URLEncoder.encode(in, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.debug("Encoder: unsupported encoding");
		}
		return out;
	}
	public static String decode(String in) {
		String out = null;
		// A null input gives null, and a decoding failure also yields null.
		if ( in == null )
			return out;
		else {
			try {
				out = URLDecoder.decode( in, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				logger.debug("Encoder: unsupported encoding");
			}
			return out;
		}
	}
	public final static String decode( ResultSet rs, int colidx ) throws SQLException {
		return decode( rs.getString( colidx ) );
	}
	public static String decode(ResultSet rs, String colname) throws SQLException {
		return decode( rs.getString( colname ) );
	}
	/**
	 * Behaves the same as decode(rs, colName).
	 */
	public static String getString(ResultSet rs, String colName) throws SQLException{
		return decode(rs.getString(colName));
	}
	
	/**
	 * Closes the named connection and requests a Derby system shutdown; the entry stays in
	 * connections.
	 */
	protected synchronized void closeConnection(String type)
	{
		Connection con = getConnection(type);
		try {
			if (con!= null) {
				con.close();
				// to shutdown a single-database use a non-empty database name.
				try{
					DriverManager.getConnection("jdbc:derby:;shutdown=true");
				} catch (SQLException se) {
					//expected to except
				}
				con = null;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Connects to the database. 
	 * @param type
	 * @return Connection
	 */
	public Connection connect(String type)
	{
		// type is the database name and is passed through as dbName.
		return connect(IceBoxApp.DATABASE_URL, IceBoxApp.DATABASE_HOST, IceBoxApp.DATABASE_DRIVER, type, IceBoxApp.DATABASE_USERNAME, IceBoxApp.DATABASE_PASSWORD);
	}

	/**
	 * connects to the database, sets up the database parameters and calls {@link #openConnection}
	 * @param type 
	 * @return Connection
	 */
	public Connection connect(String url, String host, String driver,
			String type, String username, String password) {
		Connection connection = null;
		connection = openConnection(url, host, driver, type, username, password);
		if (connection == null) {
			logger.debug("[DatabaseInteractor:connect] Connect failed");
		} 

		return connection;
	}

	/*
	 * Disconnect from the database.
	 */
	public void disconnect()
	{
		closeAllConnections();
	}

	/*
	 * Status of database connection.
	 */
	public boolean hasActiveConnections()
	{
		// Counts map entries, not whether those connections are still open.
		if (connections.size()>0) return true;
		else return false;
	}

	/*
	 * Obtain a Statement instance for use.
	 */
	public Statement getStatement(Connection connection) {
		Statement stmt = null;
		try {
			// Returns null when the connection is null or closed, or when createStatement fails,
			// so callers must check the result.
			if (connection==null || connection.isClosed()) {
				logger.debug("[DatabaseInteractor:getStatement] Not connected to database");
			} else {
				stmt = connection.createStatement();
			}
		} catch (SQLException e) {
			System.out.println("Automatically Generated Exception Log(DatabaseInteractor.java,429)[" + e.getClass()
					+ "]: " + e.getMessage());
			logger.debug("[DatabaseInteractor:getStatement] Error creating statement : "+e.getMessage());
			e.printStackTrace();
		}
		return stmt;
	}

	public Statement getStatement(String dbName) {
		Statement stmt = null;
		Connection connection = getConnection(dbName);
		try {
			if (connection==null || connection.isClosed()) {
				logger.debug("[DatabaseInteractor:getStatement] Not connected to database");
			} else {
				stmt = connection.createStatement();
			}
		} catch (SQLException e) {
			logger.debug("[DatabaseInteractor:getStatement] Error creating statement : "+e.getMessage());
			e.printStackTrace();
			// Unlike the Connection overload, a statement failure here also closes the named
			// connection.
			closeConnection(dbName);
		}
		return stmt;
	}

	public static int getDB_DERBY() {
		return DB_DERBY;
	}

	public static int getDB_MYSQL() {
		return DB_MYSQL;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public int getDbType() {
		return dbType;
	}

	public void setDbType(int dbType) {
		this.dbType = dbType;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
