package com.dalmedex.icebox.icecore.io.db;

/**
 * A statement of a {@link DBQuery}: the SQL it runs. The values of its '?' markers are always
 * given as parameters, never written into the SQL.
 */
public class Stmt {
	private final String sql;

	public Stmt (String sql) {
		this.sql = sql;
	}

	@Override
	public String toString () {
		return sql;
	}
}
