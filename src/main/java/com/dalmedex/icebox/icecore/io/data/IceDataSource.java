package com.dalmedex.icebox.icecore.io.data;

import java.util.Optional;

/**
 * Extends AutoCloseable so that DataSourceRegistry can close every registered source. Data sets
 * are found by the value their getId returns.
 */
public interface IceDataSource extends AutoCloseable {


	/**
	 * The unique ID of the current data source.
	 *
	 * @return The data source ID.
	 */
	String getId();

	/**
	 * This method will return the specified data set included in the current
	 * data source.
	 *
	 * @param <T> The type of the data the data set bears.
	 * @param id The ID of the data set to retrieve.
	 *
	 * @return The specific data set (empty optional will be returned if the data
	 * set cannot be found).
	 */
	<T> Optional<IceDataSet<T>> getDataSet(String id);

	/**
	 * This method will register the specified data set into the current data
	 * source.
	 *
	 * @param dataSet The data set to register.
	 */
	void registerDataSet(IceDataSet<?> dataSet);
}
