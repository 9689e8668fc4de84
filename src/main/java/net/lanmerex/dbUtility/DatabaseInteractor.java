/*
 * Wraps a single JDBC connection. connect() reads driver, url, host, database name and credentials
 * from the Settings singleton and passes them to connect(...). That method closes any open
 * connection, opens a new one through openConnection, and on success stores the parameters and
 * creates the one Statement that executeQuery reuses. openConnection picks the database type from
 * the driver name and builds the connection string. executeQuery leaves a status text in message,
 * which getMessage hands out once.
 */
package net.lanmerex.dbUtility;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <p>DatabaseInteractor is a class to connect to different vendor databases</p>
 * <p>It also provides some other standard methods to interact with any
 * 		  generic IDBD compliant database.
 * </p>
 */
public class DatabaseInteractor
	implements DatabaseConstants
{
	/* Instance variables */
	protected Connection con = null;
	/**
	 * openConnection stores a colon-prefixed form of the host here, but a successful connect(...)
	 * then overwrites it with the host as passed in.
	 */
	protected String host = new String();
	protected String url;
	protected String driver;
	protected String dbUserName;
	protected String dbPassword;
	protected String dbName = "";
	/**
	 * Set by openConnection from the driver name; the initial 0 equals DB_MYSQL.
	 */
	protected int dbType = 0;
	private boolean connected = false;
	private Statement stat = null;
	protected String message = "";
	private Vector<String> eventLog = null;
	private Vector<String> errors = null;
	
	/**
	 * The singleton loads its key/value pairs from db.ini the first time it is created.
	 */
	Settings settings = Settings.getInstance();
	/* End Instance variables */

	private void loadDefaults(Settings settings)
	{
	}
	
    /**
     * connect - use settings to connect
     */	
	public boolean connect() {
		// Keys read here are driver, url, ip (used as the host), dbname, username and password; a
		// key absent from the settings comes back as null.
		boolean result = false;
		
		String driver = settings.getValueForKey("driver");
		String url = settings.getValueForKey("url");
		String host = settings.getValueForKey("ip");
		String dbName = settings.getValueForKey("dbname");
		String username = settings.getValueForKey("username");
		String password = settings.getValueForKey("password");
		
		result = connect(url, host, driver, dbName, username, password);				
		
		return result;
	}

    /**
     * Make a connection to the database.
     * @param url
     * @param host
     * @param driver
     * @param dbName
     * @param dbUserName
     * @param dbPassword
     * @return boolean
     */
	protected synchronized boolean openConnection(String url, String host, String driver, String dbName, String dbUserName, String dbPassword) {
		
		boolean success = false;
		String dbString = "";
		
		// Assigned before the try, so it stays set even when connecting fails.
		this.dbName = dbName;
		
		// Substrings are tested in order and case-sensitively: derby, mysql, odbc, sqlserver. For
		// example, "com.mysql.jdbc.Driver" gives DB_MYSQL, and the SQL Server driver matches
		// through its lowercase package name.
		if (driver.indexOf("derby") > -1) {
			dbType = DB_DERBY;
		} else if (driver.indexOf("mysql") > -1) {
			dbType = DB_MYSQL;
		} else if (driver.indexOf("odbc") > -1) {
			dbType = DB_ODBC;
		} else if (driver.indexOf("sqlserver") > -1) {
			dbType = DB_MSSQLSERVER;
		} else {			
			dbType = DB_UNKNOWN;
		}
		try {
			// Loading the driver class lets it register with DriverManager before getConnection is
			// called.
			Class.forName(driver).newInstance();
			
			if(dbName.length() > 0 && host.length() > 0) {
				dbName = "/" + dbName;
			}						
			
			host = ":" + host;
			
			dbString = url + host + dbName;
			
			if (dbType != DB_MSSQLSERVER) {
					
				con = DriverManager.getConnection(dbString, dbUserName, dbPassword);
								
			} else {
				
				// For SQL Server the credentials go inside the connection string instead of being
				// passed to getConnection separately.
				dbString = createConnectionString(dbType, host, dbName, dbUserName, dbPassword);
				
				con = DriverManager.getConnection(dbString);
			}

			// Success requires the returned connection to report itself open; the colon-prefixed
			// host is stored only when no exception was thrown.
			if (!con.isClosed()) {
				success = true;
				
				if (eventLog != null) eventLog.addElement("[DB_SUCCESS] Connected successfully");
			}
			this.host = host;
		} catch (Exception e){
			System.out.println("Automatically Generated Exception Log(DatabaseInteractor.java,131)[" + e.getClass() + "]: " + e.getMessage());
			// Keep the password out of the logged connection string
			String logString = dbString.replaceAll(";password=[^;]*", ";password=****");
			System.out.println("ERROR [DatabaseInteractor:openConnection] Error connecting to database. Debug info below:");
			if (eventLog != null) eventLog.addElement("[DB_ERROR] Error: "+e.getClass().getName()+"; Msg: "+e.getMessage()+"; ConnString: "+logString);
			System.out.println("\t--- Database Connection Debug Info ---");
			System.out.println("\tError type: "+e.getClass().getName());
			System.out.println("\tError message: "+e.getMessage());
			System.out.println("\tConnection String: "+logString);
			System.out.println("\tDatabase: "+dbType);
			System.out.println("\tLoaded JDBC Drivers:");
			for (Iterator i = getAListOfAllJDBCDrivers().iterator(); i.hasNext(); ) {
				System.out.println("\t\t"+i.next());
			}
			System.out.println("\t--- End Database Debug ---");
			// Close errors are ignored here, and con is not reset to null.
			try { if (con != null) con.close(); } catch (SQLException S) {}
		}

		return success;
	}
	
	private String createConnectionString(int dbType, String host, String dbName, String dbUserName, String dbPassword) {
		String connString = "";
		
		switch(dbType) {			
		
		case DB_MSSQLSERVER:
			connString = URL_MSSQLSERVER + host + ";user=" + dbUserName + ";password=" + dbPassword;
			break;
		}
		
		return connString;
	}
	
	 /**
	  * Get a list of all loaded JDBC Drivers by classname, version and JDBC compliance
	  * @return Vector of JDBC driver information
	  */
	 protected Vector<String> getAListOfAllJDBCDrivers() {
	 	Vector<String> drivers = new Vector<String>();
	 	String name;
	 	int major;
	 	int minor;
	 	boolean jdbcCompliant;
	 	int i;
	 	// Called only for the debug output printed when a connection attempt fails.
	 	List l = Collections.list(DriverManager.getDrivers());
	 	Driver driver;
	 	
	 	for (i=0; i<l.size(); i++) {
	 		driver = (Driver) l.get(i);
	 		name = driver.getClass().getName();
	 		major = driver.getMajorVersion();
	 		minor = driver.getMinorVersion();
	 		jdbcCompliant = driver.jdbcCompliant();
	 		drivers.addElement("Name: "+name+"; Version: "+major+"."+minor+"; JDBC Compliant: "+jdbcCompliant);
	 	}
	 	
	 	return drivers;
	 }		

    /**
     * Close the database connection
     */
	protected synchronized boolean closeConnection() {
		
		boolean success = false;
		
		try {
			if (con != null) {	
				con.close();		
				// Shut down Derby database
				try {
					// Asks the embedded Derby driver to shut down, whatever the database type.
					// Derby reports a completed shutdown by throwing SQLException, so the catch is
					// the usual path. Any other SQLException, such as one for no suitable driver,
					// is caught the same way.
					DriverManager.getConnection("jdbc:derby:;shutdown=true");
				} catch (SQLException se) {
					success = true;
				}
				con = null;
			}
			// Reached when con was null or closed without error. A failed close leaves success
			// false and con still set.
			success = true;

		} catch(SQLException sE) {
			sE.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Uses UTF-8 form encoding, so "a b&c" becomes "a+b%26c"; an unsupported encoding yields an
	 * empty string.
	 */
	public static String encode( String strInput )
	{
		String strResult = "";
		try
		{
			strResult = java.net.URLEncoder.encode( strInput, DatabaseInteractor.URLEncoding );
		}
		catch ( java.io.UnsupportedEncodingException e )
		{
			System.out.println("ERROR [DatabaseInteractor:encode] unsupported encoding");
		}
		return strResult;
	}
	
	public static String decode( String strInput )
	{
		String result = "";
		if (strInput != null) {
			try
			{
				result = java.net.URLDecoder.decode( strInput, DatabaseInteractor.URLEncoding );
			}
			catch ( java.io.UnsupportedEncodingException e )
			{
				System.out.println("ERROR [DatabaseInteractor:decode] unsupported encoding");
			}
		} else {
			result = null;
		}
		return result;
	}
    /**
     * Connect to the database
     * 
     * @param url
     * @param host
     * @param driver
     * @param dbName
     * @param dbUserName
     * @param dbPassword
     * @return boolean True if the attempted connection was successful, False otherwise
     */
	public boolean connect(String url, String host, String driver, String dbName, String dbUserName, String dbPassword)
	{
		// Closing first means one instance never holds two connections at a time.
		boolean success = false;
		
		// Sanity checking
		if (con != null)
			closeConnection();
		// Open the connection
		success = openConnection(url, host, driver, dbName, dbUserName, dbPassword);

		if (success) {
			connected = true;
			this.url = url;
			this.host = host;
			this.driver = driver;
			this.dbName = dbName;
			this.dbUserName = dbUserName;
			this.dbPassword = dbPassword;
			// The Statement is created once per connection, and executeQuery and initToDatabase
			// run through it.
			stat = getStatement();
			if (dbName.length() > 0) {
				// A failed USE is only printed, so connect still returns true.
				try { stat.execute("USE "+dbName); } catch (SQLException sE) { System.out.println("ERROR [DatabaseInteractor:connect] Could not switch database: "+dbName); }
			}
		} else {
			System.out.println("ERROR [DatabaseInteractor:connect] Connect failed");
		}

		return success;				
	}

	public void disconnect() {
			// connected is cleared only when closeConnection reports success.
			if (!closeConnection()) {
				System.out.println("Could not close database connection " + getDbName());
				if (eventLog != null) eventLog.addElement("[DB_ERROR] Could not close database connection "+getDbName());
			} else {
				connected = false;
			}
	}

	public boolean isConnected()
	{
		return connected;
	}
	
	/**
	 * Get a handle to the statement
	 * @return Statement instance
	 */
	public Statement getStatement() {
		Statement inStat = null;
		try
		{
			// Returns null when there is no open connection. When createStatement fails, the
			// connection is also closed.
			if (con != null && !con.isClosed()) {
				inStat = con.createStatement();
			} else {
				System.err.println("ERROR [DatabaseInteractor:getStatement] Not connected to database");
				if (eventLog != null) eventLog.addElement("[DB_ERROR] Could not get statement - not connected");
			}
		}
		catch (SQLException sE)
		{
			System.err.println("ERROR [DatabaseInteractor:getStatement] Error creating statement : " + sE.getMessage());
			if (eventLog != null) eventLog.addElement("[DB_ERROR] Could not create statement: "+sE.getMessage());
			sE.printStackTrace();
			closeConnection();
		}
		return inStat;
	}	
	
	/**
	 * Runs the queries in list order and returns only the last one's ResultSet. Because every
	 * query goes through the same Statement, running the next one closes the previous result set.
	 * An empty list returns null.
	 */
	public ResultSet executeQueries(Vector<String> sqls) {
		ResultSet rs = null;
		String query = null;
		
		for (int i=0; i<sqls.size(); i++) {
			query = sqls.elementAt(i);
			
			if (query.endsWith(";")) query = query.substring(0,query.length()-1);
			
			rs = executeQuery(query);
		}
		
		return rs;
	}

	/**
	 * Execute a query and return a resultset
	 * @param query String query
	 * @return ResultSet
	 */
	public ResultSet executeQuery(String query) {
		ResultSet rs = null;

    	// Empty queries and ones starting with "--" are skipped, leaving rs null and message
    	// unchanged. One trailing semicolon is removed, so "SELECT 1;" runs as "SELECT 1".
    	if (query.length() > 0 && !query.startsWith("--")) {
    		if (query.endsWith(";")) query = query.substring(0,query.length()-1);
			try {
				if (stat.execute(query)) {
					rs = stat.getResultSet();
				} else {
					// An UPDATE touching 3 rows sets "3 rows updated"; a count of -1 means the
					// statement reported no count.
					if (stat.getUpdateCount() != -1) {
						message = ""+stat.getUpdateCount()+" rows updated"; 
					} else {
						message = "Query executed"; 
					}
				}
			} catch (Exception e) { 
				System.out.println("Automatically Generated Exception Log(DatabaseInteractor.java,418)[" + e.getClass() + "]: " + e.getMessage());
				// On any exception the message becomes the exception's text, and null is returned.
				// The failure is added to eventLog and errors only when both are set.
				message = ""+e;
				System.out.println("ERROR [DatabaseInteractor:executeQuery] "+e.getMessage()+", Database: "+host+" "+dbName+", Query: "+query);
				if (eventLog != null && errors != null) {
					eventLog.addElement("[DB_ERROR] Could not execute query because "+e.getMessage()+", Database: "+host+" "+dbName+". Query: "+query);
					errors.addElement("Error occurred executing query ("+e.getMessage()+"), Database: "+host+" "+dbName+". Query: "+query);
				}
			}
    	}
		return rs;
	}
	
	/**
	 * Initialize connection to a specified database
	 * @param db
	 */
	public void initToDatabase(String db) {
		executeQuery("USE "+db);
		// Updated even when USE fails, because executeQuery handles its own errors.
		dbName = db;
	}

	/**
	 * Get the database connection
	 * @return Connection instance 
	 */
	public Connection getConnection()
	{
		return con;
	}

	public String getMessage()
	{
		String s = message;
		// Cleared on read, so a second call returns an empty string until another query runs.
		message = "";
		return s;
	}
	
	public String getDbName()
	{
		return dbName;
	}

	public String getDbPassword()
	{
		return dbPassword;
	}

	public int getDbType()
	{
		return dbType;
	}

	public String getDbUserName()
	{
		return dbUserName;
	}

	public String getDriver()
	{
		return driver;
	}

	public String getHost()
	{
		return host;
	}
	
	public String getUrl() {
		return url;
	}
}
