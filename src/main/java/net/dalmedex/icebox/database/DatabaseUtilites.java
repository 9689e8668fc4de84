package net.dalmedex.icebox.database;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Queue;

import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

/**
 * This class contains utility functions useful when interacting with databases.
 */
public class DatabaseUtilites {
	
	/**
	 * Shared by all threads; every access synchronizes on the queue itself.
	 */
	private static final Queue<String> QUERY_LOG = new LinkedList<String>();
	private static Logger logger = Logger.getLogger(DatabaseUtilites.class);
	
	// prevent instantiation
	private DatabaseUtilites(){
	}

	/**
	 * Writes an entry to the query log.
	 * <p>
	 * This log can be retrieved by using {@link #getLog()}.
	 * @param log Entry to be logged.
	 */
	private static final void writeLog(String log) {
		synchronized(QUERY_LOG) {
			QUERY_LOG.add(log);
		}
	}
	
	/**
	 * Get the log for running SQL queries as an array of Strings.
	 * @return The query log as an array of string.
	 */
	public static final String[] getLog() {
		// The empty array only sets the element type; toArray allocates one of the right size.
		String[] result = new String[]{};
		synchronized(QUERY_LOG) {
			result = QUERY_LOG.toArray(result);
		}
		return result;
	}
	
	public static final void dumpLog() {
		synchronized(QUERY_LOG) {
			// Iteration stays inside the lock because another thread adding mid-walk would break
			// the LinkedList iterator.
			for (String s : QUERY_LOG) {
				logger.debug(s);
			}
		}
	}
	
	/**
	 * Execute a query, and retrieve the result as a ResultSet.
	 * @param s The statement used to execute this query.
	 * @param sql The query to execute.
	 * @param logging Whether to log the query or not.
	 * @return The ResultSet result of querying the database.
	 * @throws SQLException Thrown if problems in preparing or running the query exist.
	 */
	public static final ResultSet executeQuery(Statement s, String sql, boolean logging) throws SQLException {
			
		long startTime = 0;
			
		if (logging == true) {
			startTime = System.nanoTime();
		}
		
		ResultSet result = s.executeQuery(sql);
		
		if (logging == true) {
			long finishTime = System.nanoTime();
			// Entry format is sql, tab, elapsed nanoseconds of executeQuery only, tab, catalog
			// name.
			writeLog(sql + "\t" + (finishTime-startTime) + "\t" + s.getConnection().getCatalog());
		}
		
		return result;
	}
	
	public static final String encode(String toEncode) {
		try {
			// Null passes through; e.g. "a b'c" becomes "a+b%27c".
			return toEncode == null ? null : URLEncoder.encode(toEncode, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			logger.debug("Encoder: unsupported encoding");
			// Returns an empty string on this failure, whereas decode returns null.
			return "";
		}
	}
	
	public static final String decode(String toDecode) {
		try {
			return toDecode == null ? null : URLDecoder.decode(toDecode, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			logger.error("Encoder: unsupported encoding", uee);
		} catch (IllegalArgumentException iae) {
			// Malformed escapes such as "%zz" end here and yield null; "+" decodes to a space.
			logger.error("Error decoding string \"" + toDecode + "\"", iae);
		}
		
		return null;
	}
	
	public static final String decode(ResultSet result, int columnIndex) throws SQLException {
		return decode(result.getString(columnIndex));
	}

	public static final String defaultValue(ResultSet result, int columnIndex, String defaultValue)
			throws SQLException {
		String value = result.getString(columnIndex);
		// wasNull must come right after getString on the same column to refer to it.
		return (result.wasNull() == true) ? defaultValue : value;
	}

	/**
	 * Creates a Point3f made up from 3 values in a database row described by the result set.
	 * <p>
	 * A Point3f has 3 numerical fields, x, y, z. This method interprets the given fields of the record as 
	 * these coordinates.
	 * @param result The ResultSet describing a row in a database. 
	 * @param startIndex The index of the database field that is interpreted as the x value of the Point3f.
	 * @param middleIndex The index of the database field that is interpreted as the y value of the Point3f.
	 * @param endIndex The index of the database field that is interpreted as the z value of the Point3f. As an example if
	 * this method is called as createPoint3f(resultSet, 3, 4, 5); the database fields at columns 3, 4 and 5 would
	 * be interpreted as x, y and z respectively and a reference to an initialised Point3f will be returned.
	 * @return The Point3f created from values in the database.
	 * @throws SQLException Thrown when there is problems parsing a value to a float from the database.
	 */
	public static final Point3f createPoint3f(ResultSet result, 
			int startIndex, int middleIndex, int endIndex) throws SQLException {
		// getFloat returns 0 for SQL NULL, so a null column becomes a 0 coordinate.
		return new Point3f(result.getFloat(startIndex), result.getFloat(middleIndex), result.getFloat(endIndex));
	}
	
	/**
	 * Converts a Point3f from degrees to radians.
	 * @param p Point3f that stores position of something in degrees.
	 * @return Converted Point3f. Note, p inadvertently will also be converted to radians.
	 */
	public static final Point3f point3fToRadians(Point3f p) {
		p.x = (float)Math.toRadians(p.x);
		p.y = (float)Math.toRadians(p.y);
		p.z = (float)Math.toRadians(p.z);
		
		// Returns the same instance it was given.
		return p;
	}
	
	public static final String decode(ResultSet result, String columnLabel) throws SQLException {
		return decode(result.getString(columnLabel));
	}
	
	/**
	 * Doubles each apostrophe for use inside an SQL literal, e.g. "O'Neil" becomes "O''Neil"; no
	 * other character changes. A null argument throws.
	 */
	public static final String validate(String sql) {
		StringBuffer buffer = new StringBuffer();
		
		// escape apostrophes in the string
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				buffer.append("''");
			} else {
				buffer.append(c);
			}
		}
				
		return buffer.toString();
	}
	
	public static final String string(String s) {
		// Adds quotes without escaping, so pass text through validate first; a null argument gives
		// 'null'.
		return "'" + s + "'";
	}
}
