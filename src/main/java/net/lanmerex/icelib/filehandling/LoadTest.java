/*
 * Measures how long it takes to read every row of fifteen database tables over JDBC. main opens a
 * MySQL connection, and run then creates one statement per table and calls retrieveTable for each
 * index in turn, printing the row count and the time taken. The two connect methods share the
 * single conCloud field, and so do the two disconnect methods and the two statement methods.
 * Statements must be created after a connection is open, since they come from conCloud. The arrays
 * stat, rs and tableList are read in parallel by table index.
 */
package net.lanmerex.icelib.filehandling;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.lanmerex.icebox.IceBoxApp;

public class LoadTest
{
	// Connections and statements
	protected Connection conCloud = null;
	/**
	 * Slot i pairs with tableList[i] and rs[i], so these lengths must match tableList's length.
	 */
	protected Statement[] stat = new Statement[15];
	protected ResultSet[] rs = new ResultSet[15];

	protected String[] tableList = {
			"type_lw", "type_objects", "possible_options", "option_attribute_values",
			"attribute_proxy_objects", "attributes_table", "option_objects", "required_types",
			"option_group_link", "option_group", "snap_point_value", "group_rule_link",
			"rules", "snap_point_desc", "edges"
		};


	///////////////////////
	// Database Operations
	///////////////////////

	/****************************************************************************************
	 * Opens a connection to the cloudscape database.
	 * If an error is encountered while trying to connect to the database, it is reported and
	 * any partly opened connection is closed.
	 ****************************************************************************************/
	public void connectCloudscape ()
	{
		try
		{
			// Loading the embedded driver class registers it with DriverManager, and create=true
			// has Derby create dataobjects2 if it does not exist.
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
			conCloud = DriverManager.getConnection("jdbc:derby:dataobjects2;create=true");
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(LoadTest.java,42)[" + e.getClass() + "]: " + e.getMessage());
			System.err.println("ERROR [DatabaseInteractor:openConnection] " +
					"Error connecting to Cloudscape database : " + e.getMessage());
			try
			{
				// A failed getConnection leaves the field unchanged, so this closes whatever
				// connection it still held.
				if (conCloud != null)
					conCloud.close();
			} catch (SQLException e1) {}
		}
	}

	public void disconnectCloudscape ()
	{
		try
		{
			if (conCloud != null)
				conCloud.close();
		} catch (SQLException e1) {}
	}

	protected Statement getCloudStatement ()
	{
		Statement stmt = null;
		try
		{
			// Returns null rather than throwing when no open connection exists, and
			// initializeStatements stores that null as is.
			if (conCloud == null || conCloud.isClosed())
			{
				System.err.println("ERROR [DatabaseInteractor:getStatement]" + " Not connected to database");
				return null;
			}

			stmt = conCloud.createStatement();
		}
		catch (SQLException e)
		{
			System.err.println("ERROR [DatabaseInteractor:getStatement] Error creating statement : " + e.getMessage());
			e.printStackTrace();
			// A failure here closes the shared connection, so later statement requests also return
			// null.
			disconnectCloudscape();
			return null;
		}

		return stmt;
	}

	//////////////
	// Operations
	//////////////

	protected void initializeStatements ()
	{
		long sTime = System.currentTimeMillis();

		// Each slot asks conCloud for a new statement, so a connect method must have succeeded
		// first.
		for (int i = 0; i < stat.length; i++)
			stat[i] = getCloudStatement();

		System.out.println("Completed initializing statements in " +
				((double)(System.currentTimeMillis() - sTime) / 1000.0) + " seconds");
	}

	protected void retrieveTable (int table)
	{
		long sTime = System.currentTimeMillis();

		long done = 0;
		try
		{
			rs[table] = stat[table].executeQuery("SELECT * FROM " + tableList[table]);
			// done adds up rows across all 4000 passes, and the report divides by 4000. For
			// example, 12 rows read 4000 times gives done = 48000 and prints 12.
			for (int i = 0; i < 4000; i++)
			{
				while (rs[table].next())
				{
					done++;
				}
				// Rewinds the cursor so the next pass reads the same rows again. A forward-only
				// result set cannot rewind, so the query is run again instead.
				if (rs[table].getType() == ResultSet.TYPE_FORWARD_ONLY)
					rs[table] = stat[table].executeQuery("SELECT * FROM " + tableList[table]);
				else
					rs[table].beforeFirst();
			}
		}
		catch (SQLException e)
		{
			// After an error, the timing line below still runs and reports a partial count.
			System.err.println("SQL Exception occured while dealing with " +
					tableList[table] + ". Message: " + e.getMessage());
		}

		System.out.println("Completed retrieving data for " + tableList[table] + " (" +
				(done / 4000) + " records) in " +
				((double)(System.currentTimeMillis() - sTime) / 1000.0) + " seconds");
	}

	public void disconnectMySQL ()
	{
		try
		{
			if (conCloud != null)
				conCloud.close();
		} catch (SQLException e1) {}
	}

	public void connectMySQL ()
	{
		try
		{
			// This sets the same conCloud field as the Derby method, so either disconnect method
			// closes it.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			// The server is the one the data.dbLoc settings name (data.dbLoc=ext: a MySQL server).
			conCloud = DriverManager.getConnection(IceBoxApp.DATABASE_URL + ":" + IceBoxApp.DATABASE_HOST + "/dataobjects2",
					IceBoxApp.DATABASE_USERNAME, IceBoxApp.DATABASE_PASSWORD);
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(LoadTest.java,156)[" + e.getClass() +
					"]: " + e.getMessage());
			System.err.println("ERROR [DatabaseInteractor:openConnection]" + " Error connecting to mySQL database : " +
					e.getMessage());
			try
			{
				if (conCloud != null)
					conCloud.close();
			} catch (SQLException e1) {}
		}
	}

	protected Statement getMySQLStatement ()
	{
		Statement stmt = null;
		try
		{
			// Works the same as getCloudStatement, but on failure it closes the connection through
			// disconnectMySQL.
			if (conCloud == null || conCloud.isClosed())
			{
				System.err.println("ERROR [DatabaseInteractor:getStatement]" + " Not connected to database");
				return null;
			}

			stmt = conCloud.createStatement();
		}
		catch (SQLException e)
		{
			System.err.println("ERROR [DatabaseInteractor:getStatement] Error creating statement : " + e.getMessage());
			e.printStackTrace();
			disconnectMySQL();
			return null;
		}

		return stmt;
	}

	public void run ()
	{
		long sTime = System.currentTimeMillis();

		initializeStatements();
		System.out.println("-------------------------");
		// Tables are read one after another in tableList order, each through its own statement.
		for (int i = 0; i < tableList.length; i++)
			retrieveTable(i);
		System.out.println("-------------------------");

		System.out.println ("Test run completed in " +
				((double)(System.currentTimeMillis() - sTime) / 1000.0) + " seconds");
	}

	public static void main (String[] args)
	{
		LoadTest o = new LoadTest();
		// A failed connect only prints an error, and run still goes ahead.
		o.connectMySQL();
		o.run();
		o.disconnectMySQL();
	}
}
