/*
 * Data set that reads its rows and its version through two database queries supplied at
 * construction. getData runs the data query with an empty filter map, getFilteredData passes the
 * column-to-value map of a DBDataSetFilter, and getDataVersion reads the first row of the version
 * query. Database errors from either query are wrapped in DataSourceException.
 */
package com.dalmedex.icebox.icecore.io.data.db;

import com.dalmedex.database.commons.exceptions.DatabaseException;
import com.dalmedex.icebox.icecore.io.data.BaseDataSet;
import com.dalmedex.icebox.icecore.io.data.DataSetFilter;
import com.dalmedex.icebox.icecore.io.data.DataSourceException;
import com.dalmedex.icebox.icecore.io.data.cache.model.CacheDataSetVersion;
import com.dalmedex.icebox.icecore.io.db.DBQuery;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

/**
 * An implementation of the {@link BaseDataSet} which retrieves data from a database.
 */
public class DBDataSet<T> extends BaseDataSet<T> {
	private static final String DEFAULT_VERSION_COLUMN_ID = "version";
	private final DBQuery<T> dataQuery;
	private final DBQuery<CacheDataSetVersion> versionQuery;

	public DBDataSet (String id, DBQuery<T> dataQuery, DBQuery<CacheDataSetVersion> versionQuery) {
		super(id);
		// Both queries are checked here so later calls can use them without null checks.
		if (dataQuery == null) {
			throw new IllegalArgumentException("the 'dataQuery' parameter must not be null");
		}
		if (versionQuery == null) {
			throw new IllegalArgumentException("the 'versionQuery' parameter must not be null");
		}
		this.dataQuery = dataQuery;
		this.versionQuery = versionQuery;
	}

	@Override
	public Collection<T> getData () throws DataSourceException {
		try {
			// An empty map passes no filter values to the query.
			return dataQuery.selectFiltered(Collections.emptyMap());
		} catch (SQLException | DatabaseException e) {
			throw new DataSourceException("Error retrieving data.", e);
		}
	}

	@Override
	public Collection<T> getFilteredData (DataSetFilter filter) throws DataSourceException {
		// A filter of any other type is a caller error, so it is reported as
		// IllegalArgumentException rather than DataSourceException.
		if (!(filter instanceof DBDataSetFilter)) {
			throw new IllegalArgumentException("the 'filter' parameter must be an instance of the " + DBDataSetFilter.class.getTypeName() + " type.");
		}
		try {
			return dataQuery.selectFiltered(((DBDataSetFilter)filter).getFilterValues());
		} catch (SQLException | DatabaseException e) {
			throw new DataSourceException("Error retrieving data.", e);
		}
	}

	@Override
	public String getDataVersion () throws DataSourceException {
		try {
			// Only the first row counts, and an empty result gives a null version rather than an
			// exception.
			return versionQuery.selectFiltered(Collections.emptyMap()).stream()
				.findFirst()
				.map(CacheDataSetVersion::getVersion)
				.orElse(null);
		} catch (SQLException | DatabaseException e) {
			throw new DataSourceException("Error getting data version.", e);
		}
	}

	/**
	 * Gets the id of the version column of the table defined in the {@code dataQuery}.
	 * By default, this is returning {@link #DEFAULT_VERSION_COLUMN_ID} value.
	 */
	protected String getDataVersionColumnName () {
		return DEFAULT_VERSION_COLUMN_ID;
	}
}
