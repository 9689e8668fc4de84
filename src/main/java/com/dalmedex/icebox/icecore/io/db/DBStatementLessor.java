package com.dalmedex.icebox.icecore.io.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Defines an object which lends the SQL statements
 */
public interface DBStatementLessor {
	Statement leaseStatement () throws SQLException;

	/**
	 * Hands back a statement obtained from leaseStatement or leasePreparedStatement.
	 */
	void returnStatement (Statement stmt);

	PreparedStatement leasePreparedStatement (String sql) throws SQLException;

	void reset ();
}
