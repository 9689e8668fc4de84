package com.dalmedex.icebox.icecore.io.data;

import java.util.Collection;

/**
 * A named set of items read whole through getData or through a filter. Its ID is the key
 * IceDataSource stores it under, so the ID should be unique within one source. A set with a
 * repeated ID replaces the earlier one.
 */
public interface IceDataSet<T> {

	/**
	 * The unique ID of the current data set.
	 *
	 * @return The data set ID.
	 */
	String getId();

	/**
	 * This method will retrieve the entire data set from the source.
	 *
	 * @return The full data set.
	 *
	 * @throws DataSourceException Thrown if there's an error retrieving the
	 * data set.
	 */
	Collection<T> getData() throws DataSourceException;

	/**
	 * This method will retrieve a subset of the data from the source based on
	 * the filter criteria.
	 *
	 * @param filter The filter criteria.
	 *
	 * @return The subset of the full data set.
	 *
	 * @throws DataSourceException Thrown if there's an error retrieving the
	 * data.
	 */
	Collection<T> getFilteredData(DataSetFilter filter) throws DataSourceException;

	/**
	 * This method will retrieve the data version (e..g, version, last updated
	 * date/time, number of entries) of the current version of the data source
	 * (identified by the 'current' version identifier).
	 *
	 * @return The string representation of the data version (e.g., version
	 * string, last updated date/time, number of data points).
	 *
	 * @throws DataSourceException Thrown if there's an error retrieving the
	 * data.
	 */
	String getDataVersion() throws DataSourceException;
}
