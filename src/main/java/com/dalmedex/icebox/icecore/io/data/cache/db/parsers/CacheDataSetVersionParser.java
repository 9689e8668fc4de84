/*
 * Maps one row of the versions table to a CacheDataSetVersion, using the table_name column as the
 * id and the version column as the version.
 */
package com.dalmedex.icebox.icecore.io.data.cache.db.parsers;

import com.dalmedex.icebox.icecore.io.data.cache.model.CacheDataSetVersion;
import com.dalmedex.icebox.icecore.io.db.BaseDBColumnParser;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The parser of the 'versions' table
 */
public class CacheDataSetVersionParser extends BaseDBColumnParser<CacheDataSetVersion> {
	public static final String DATA_SET_VERSIONS_TABLE_NAME = "versions";
	public static final String TABLE_NAME_COLUMN_NAME = "table_name";
	public static final String VERSION_COLUMN_NAME = "version";
	@Override
	public CacheDataSetVersion parse (ResultSet rs) throws SQLException {
		// Column names come from the two protected getters, so a subclass can read a table with
		// other column names by overriding them without changing parse.
		return new CacheDataSetVersion(rs.getString(getIdColumnName()), rs.getString(getVersionColumnName()));
	}

	protected String getIdColumnName() {
		return TABLE_NAME_COLUMN_NAME;
	}

	protected String getVersionColumnName() {
		return VERSION_COLUMN_NAME;
	}
}
