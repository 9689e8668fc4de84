package com.dalmedex.icebox.icecore.io.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.database.DatabaseUtilites;

/**
 * An abstraction of the database query
 *
 * @param <T> - The type of the Java objects the rows are parsed into
 */
public class DBQuery<T> {
	/**
	 * Each row returned is turned into a T by columnParser.
	 */
	private final String sql;
	private final DBStatementLessor statementLender;
	private DBColumnParser<T> columnParser;

	public DBQuery (String sql, DBStatementLessor statementLender, DBColumnParser<T> columnParser) {
		this.sql = sql;
		this.statementLender = statementLender;
		// No argument is checked here.
		this.columnParser = columnParser;
	}

	public List<T> selectFiltered (Map<String, String> filterValues) throws SQLException {
		List<T> resultList = null;
		Solution.getDatabaseConnectionManager();
		Stmt stmtPlaceholder = null;
		return null;
	}
}
