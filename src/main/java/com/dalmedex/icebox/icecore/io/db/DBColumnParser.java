package com.dalmedex.icebox.icecore.io.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Parses the columns of the row defined by the {@code rs} parameter.
 *
 * @param <T> - The type of the returning Java object
 */
public interface DBColumnParser<T> {
	/**
	 * Called once per row after the caller has moved the cursor; DerbyResource drops rows that
	 * parse to null.
	 */
	T parse (ResultSet rs) throws SQLException;
}
