/*
 * Holds one connection to a MySQL server and one to an embedded Derby database for subclasses to
 * open, use through statements and close. Subclasses must set the protected name, location and URL
 * fields before connecting, because the JDBC URLs and error details are built from them. A failed
 * connection attempt throws DBMirrorException with code 3. The statement getters return null
 * instead of throwing.
 */
package net.lanmerex.icelib.filehandling;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.filehandling.exceptions.DBMirrorException;

import org.apache.log4j.Logger;

public class DBApp
{
	private static Logger logger = Logger.getLogger(DBApp.class);

	protected Connection conMySQL=null;
	protected Connection conCloud=null;

	protected String cloudscapeName = "";
	protected String cloudscapeLocation = "";
	protected String sourceDatabaseName = "";
	protected String sourceURL = "";

	protected void connectMySQL()
	{
		// The account is the one of the external database settings (data.extDatabaseUsername / data.extDatabasePassword).
		conMySQL = connect(sourceDatabaseName, "com.mysql.jdbc.Driver", "jdbc:mySQL://" + sourceURL + "/" + sourceDatabaseName,
				IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE, "data.extDatabaseUsername"), IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE, "data.extDatabasePassword"));
		logger.info("Opened MySQL connection");
	}
	
	protected void connectCloudscape()
	{
		// The location is joined directly to the name, so it must end with a path separator. For
		// example, location "data/" and name "mirror" give "jdbc:derby:data/mirror;create=true".
		// The create=true option makes Derby create the database if it does not exist.
		conCloud = connect(cloudscapeName, "org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:" + cloudscapeLocation + cloudscapeName + ";create=true");
	}
	
	/**
	 * Attempts to open the connection to the databaseName.
	 * @param databaseName Name of the Database
	 */

	private Connection connect(String databaseName, String driver, String url)
	{
		// Passing null credentials makes the full overload use the URL-only getConnection.
		Connection con = connect(databaseName, driver, url, null, null);
		return con;
	}
	
	private Connection connect(String databaseName, String driver, String url, String UN, String PW)
	{
		Connection con = null;
		StringBuilder message = null;
		try
		{
			// An empty name is rejected before the driver is loaded. A null name throws here too
			// and is wrapped by the same catch.
			if (databaseName.length() == 0) throw (new Exception("Database not specified."));
			Class.forName(driver).newInstance();
			// Credentials are used only when both are non-null. If only one is given, the URL-only
			// call is made.
			if ((UN != null) && (PW != null))
			{
				con = DriverManager.getConnection(url, UN, PW);
			}
			else
			{
				con = DriverManager.getConnection(url);
			}
			return con;
		}
		
		catch (Exception e) 
		{
			try
			{
				if(con != null)
					con.close();
			}
			catch (SQLException ex)
			{
				logger.error(ex.getMessage(), ex);
			}

			message = new StringBuilder();
			message.append("ERROR [DBMirrorApp:openConnection] Error connecting to Cloudscape database : " + e.getMessage() + "\n");
			message.append("ERROR [DBMirrorApp:openConnection] Error connecting to mySQL database : " + e.getMessage() + "\n");
			message.append("Error details:\n");
			message.append("\tURL: " + sourceURL + "\n");
			message.append("\tDatabase name: " + sourceDatabaseName + "\n");
			message.append("\tDerby database name: " + cloudscapeName + "\n");
			// The method declares no checked exceptions, so this exception is unchecked and
			// callers are not forced to handle it.
			throw(new DBMirrorException(3, message.toString() ,e));
		}
	}
	
	protected void disconnectMySQL()
	{
		try
		{
			if(conMySQL != null)
			{
				conMySQL.close();
				// Clearing the field makes the statement getters report "not connected" and stops
				// a second call from closing the connection again.
				conMySQL = null;
				logger.info("Closed MySQL connection");
			}
		}
		catch(SQLException sqlEx)
		{
			logger.error("SQLException: " + sqlEx.getMessage() + " occured while closing MySQLConnection in disconnectMySQL[DBMirrorApp]", sqlEx);
		}
	}
	
	protected void disconnectCloudscape()	
	{
		try
		{
			if(conCloud != null)
			{
				conCloud.close();
				conCloud = null;
				logger.info("Closed Cloudscape connection");
			}
		}
		catch(SQLException sqlEx)
		{
			logger.error("SQLException: '" + sqlEx.getMessage() + "' occured while closing CloudscapeConnection in disconnectCloudscape[DBMirrorApp]", sqlEx);
		}
	}
	
	/**
	 * Creates a statement on the MySQL connection, or returns null if not connected.
	 */
	protected Statement getMySQLStatement()
	{
		Statement stmt = null;
		try
		{
			// Returns null both when the connection was never opened and when it has been closed.
			// If createStatement fails, the connection is dropped, so later calls also return null
			// until connectMySQL runs again.
			if (conMySQL == null || conMySQL.isClosed())
			{
				logger.error("ERROR [DBMirrorApp:getStatement] Not connected to database");
				return null;
			}
			stmt = conMySQL.createStatement();
	    }
		catch (SQLException e) 
		{
			logger.error("ERROR [DBMirrorApp:getStatement] Error creating statement : " + e.getMessage(), e);
			disconnectMySQL();
			return null;
		}
	  return stmt;
	}
	
	protected Statement getCloudStatement()
	{
		Statement stmt = null;
		try
		{
			// Works the same way as the MySQL getter, but on failure it drops the Derby
			// connection.
			if (conCloud == null || conCloud.isClosed())
			{
				logger.error("ERROR [DBMirrorApp:getStatement] Not connected to database");
				return null;
			}
			stmt = conCloud.createStatement();
	    }
		catch (SQLException e) 
		{
			logger.error("ERROR [DBMirrorApp:getStatement] Error creating statement: " + e.getMessage(), e);
			disconnectCloudscape();
			return null;
		}
	  return stmt;
	}
}
