package net.lanmerex.icelib.filehandling;

import com.dalmedex.database.commons.ConnectionManager;
import com.dalmedex.database.commons.exceptions.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.main.Solution;

import org.apache.log4j.Logger;

public class FileNameCaseChecker
{
	/**
	 * Logger for this class
	 */
	private static Logger logger = Logger.getLogger(FileNameCaseChecker.class);
	
	private String tableName;
	private Map<String, Boolean> map = new HashMap<String, Boolean>();
	
	private static FileNameCaseChecker basePointInstance;
	private static FileNameCaseChecker snapPointInstance;
	
	/**
	 * The only way to create instances is through the two getters, each with a fixed table name.
	 * That name is the only text concatenated into the SQL.
	 */
	private FileNameCaseChecker(String tableName) 
	{
		this.tableName = tableName;
	}
	
	public boolean isAllUpperCase(String connectionName)
	{
		// Results are cached per connection name. A value is stored only after the query succeeds,
		// so a failed query is retried on the next call.
		Boolean upperCase = map.get(connectionName);
		if (upperCase == null)
		{
			ConnectionManager iceobjectConnectionManager = Solution.getDatabaseConnectionManager();
			Statement baseStatement = null;
			try
			{
				//Lease a statement on the database
				baseStatement = iceobjectConnectionManager.leaseStatement(connectionName);
				//Query the database, table depends on what instance we created
				ResultSet result = baseStatement.executeQuery("SELECT distinct file_name FROM " + tableName);
				//Determine if the file_name is all upper case, this will only allow true if none of them have lower case
				while (result.next())
				{
					String fileName = result.getString(1);
					// Only letters can differ from their upper-case form. For example, "AB_1"
					// passes and "Ab_1" fails.
					if (! fileName.equals(fileName.toUpperCase()))
					{
						// Once false, it stays false. Later rows are still read but cannot set it
						// back to true.
						upperCase = false;
					}
				}
				
				// If we've never gotten a lower case file name, we should save upperCase as true
				if (upperCase == null)
					upperCase = true;
				//Add it to the map so we don't have to query the database again
				map.put(connectionName, upperCase);
			}
			catch (SQLException e) 
			{
				logger.error("Error checking upper case file names in table: "
						+ tableName, e);
				throw new DatabaseException("Error checking upper case file names in table: "
						+ tableName, e);
			} 
			finally 
			{
				// The statement is returned whether the query succeeded or threw.
				if (baseStatement != null)
					iceobjectConnectionManager.returnStatement(connectionName, baseStatement);
			}
		}
		//Return whether or not this connection has all uppercase file names
		return upperCase;
	}
	
	public static FileNameCaseChecker getBasePointInstance()
	{
		if (basePointInstance == null)
			basePointInstance = new FileNameCaseChecker("base_point");
		return basePointInstance;
	}
	
	public static FileNameCaseChecker getSnapPointInstance()
	{
		if (snapPointInstance == null)
			snapPointInstance = new FileNameCaseChecker("snap_point");
		return snapPointInstance;
	}
	
}
