package com.dalmedex.icebox.icecore.io.db;

import com.dalmedex.database.commons.ConnectionManager;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.database.DatabaseUtilites;

/**
 * This is class is used to get the data from the database, and then using the parser to parse the data.
 * 
 * This class only knows how to parse data from a database.
 * 
 *
 * @param <T> the Object returned after parsing the data.
 */
public class DerbyResource<T> {
	/**
	 * A letter, then letters, digits or underscores, with an optional qualifier such as
	 * "app.versions".
	 */
	private static final Pattern SQL_IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)?");
	private DBColumnParser<T> columnParser;
	private String dbName;

	public DerbyResource (String dbName, DBColumnParser<T> columnParser) {
		this.dbName = dbName;
		this.columnParser = columnParser;
	}

	/**
	 * Filters are combined with AND as equality tests. For example, {a="x", b="O'Brien"} on t
	 * gives SELECT * FROM t WHERE a = 'x' AND b = 'O''Brien'.
	 */
	public List<T> select (String table, Map<String, String> filterValues) {
		List<T> resultList = null;
		ConnectionManager cmgr = Solution.getDatabaseConnectionManager();
		Statement stmt = null;
		try {
			stmt = cmgr.leaseStatement(dbName);
			String sql = "SELECT * FROM " + requireIdentifier(table);
			if (filterValues != null) {
				int i = 0;
				for (String key : filterValues.keySet()) {
					// An invalid key or table throws here, and the catch below passes that on to
					// the caller.
					requireIdentifier(key);
					// Quotes are doubled so the value stays inside the SQL literal
					String value = String.valueOf(filterValues.get(key)).replace("'", "''");
					if (i == 0) // First filter add a where statement
					{
						sql = sql + " WHERE " + key + " = '" + value + "'";
					} else {
						sql = sql + " AND " + key + " = '" + value + "'";
					}

					i += 1;
				}

			}

			ResultSet rs = DatabaseUtilites.executeQuery(stmt, sql, false);
			while (rs.next()) {
				final T columns = columnParser.parse(rs);
				if (columns != null) {
					if (resultList == null) {
						resultList = new ArrayList<T>();
					}
					resultList.add(columns);
				}
			}
		} catch (Exception ex) {
			// Failures are passed on to the caller rather than returned as partial results
			throw new RuntimeException("Select from " + table + " failed", ex);
		} finally {
			if (stmt != null) {
				// The statement goes back to the manager whether or not the query succeeded.
				cmgr.returnStatement(dbName, stmt);
			}
		}

		// Never null; zero rows or all-null parses give an empty list.
		return (resultList == null) ? Collections.emptyList() : resultList;
	}

	private static String requireIdentifier (String name) {
		if (name == null || !SQL_IDENTIFIER.matcher(name).matches()) {
			throw new IllegalArgumentException("Invalid SQL identifier: " + name);
		}
		return name;
	}
}
