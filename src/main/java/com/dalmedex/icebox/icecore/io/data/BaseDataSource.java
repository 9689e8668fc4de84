package com.dalmedex.icebox.icecore.io.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A base data source implementation that is associated with an ICEBox session.
 *
 * <p>
 * Use this class as the basis for concrete data source implementations.
 * </p>
 */
public class BaseDataSource implements IceDataSource {

	/**
	 * Logger for this class.
	 */
	private static final Logger logger = LogManager.getLogger(BaseDataSource.class);

	/**
	 * The unique ID of the current data source.
	 */
	private final String id;

	/**
	 * The registered data sets.
	 */
	private final Map<String, IceDataSet<?>> dataSets;

	/**
	 * Default constructor.
	 *
	 * @param id The unique ID of the cache.
	 */
	public BaseDataSource(String id) {
		if (id == null || id.isEmpty()) {
			throw new IllegalArgumentException("the 'id' argument must be a non-empty string");
		}
		this.id = id;
		// Insertion order is kept, so close visits data sets in registration order.
		this.dataSets = new LinkedHashMap<>();
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> Optional<IceDataSet<T>> getDataSet(String id) {
		// Attempt to retrieve the data set
		IceDataSet<?> dataSet = this.dataSets.get(id);
		if (dataSet != null) {
			// Unchecked cast: the element type is not verified here, so a wrong T only surfaces
			// when the items are used.
			return Optional.of((IceDataSet<T>) dataSet);
		}

		// The data set with the specified ID has not been found (or cannot be
		// found in the cache)
		return Optional.empty();
	}

	@Override
	public void registerDataSet(IceDataSet<?> dataSet) {
		// A data set with an existing ID replaces the earlier one.
		this.dataSets.put(dataSet.getId(), dataSet);
	}

	@Override
	public void close() throws Exception {

		// Every closeable set is attempted even after a failure. Details are logged per set, and
		// one summary exception is thrown at the end. Sets that are not AutoCloseable are skipped.
		boolean errorsFound = false;

		// Close the registered data sets (if they implement AutoCloseable)
		for (IceDataSet<?> current : this.dataSets.values()) {
			if (current instanceof AutoCloseable) {
				try {
					((AutoCloseable) current).close();
				} catch (Exception ex) {
					// Log the exception
					logger.error("Error closing cache data set with ID: " + current.getId(), ex);

					// Set the error flag
					errorsFound = true;
				}
			}
		}

		if (errorsFound) {
			throw new Exception("Error closing the cache with ID: " + this.getId());
		}
	}
}
