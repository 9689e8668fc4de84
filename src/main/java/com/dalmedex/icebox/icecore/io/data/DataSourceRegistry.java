package com.dalmedex.icebox.icecore.io.data;

import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Main data source registration point for the current ICEBox application
 * session.
 *
 * <p>
 * Data sources are registered at application startup and can be leveraged (data
 * sets only, of course) by other components of the application framework as
 * needed (e.g., data set loaders, product definition loaders, the product
 * development framework an so on).
 * </p>
 */
public class DataSourceRegistry implements AutoCloseable {

	/**
	 * Logger for this class.
	 */
	private static final Logger logger = LogManager.getLogger(DataSourceRegistry.class);

	/**
	 * The registered data sources.
	 */
	private final Map<String, IceDataSource> dataSources;

	/**
	 * Default constructor.
	 */
	public DataSourceRegistry() {
		// Subscribes to "ICE Closing" from the constructor, so an override of
		// registerIceShutdownHandler runs before subclass fields are set.
		super();
		// Keeps registration order, which is also the order in which sources are closed.
		this.dataSources = new LinkedHashMap<>();

		// Register the ICEBox shutdown handler
		this.registerIceShutdownHandler();
	}

	/**
	 * This method returns the specified data source (used mainly to retrieve a
	 * data set).
	 *
	 * @param id The ID of the source to retrieve.
	 *
	 * @return The specific data source (empty optional will be returned if the
	 * data source cannot be found).
	 */
	public Optional<IceDataSource> getDataSource(String id) {
		return Optional.ofNullable(this.dataSources.get(id));
	}

	/**
	 * This method will register the specified data source (e.g., to a cache)
	 * into the data source registry.
	 *
	 * <p>
	 * All currently registered data sources will be closed before intentionally
	 * exiting the application (e.g., saving changes and sending a close process
	 * signal to the database engine)
	 * </p>
	 *
	 * @param dataSource . The source to register.
	 */
	public void registerDataSource(IceDataSource dataSource) {
		// A source with an existing ID replaces the earlier one without closing it.
		this.dataSources.put(dataSource.getId(), dataSource);
	}

	@Override
	public void close() throws Exception {

		boolean errorsFound = false;
		// Every source is closed even after one fails. The causes are only logged, and one general
		// exception is thrown afterwards.
		for (IceDataSource current : this.dataSources.values()) {
			try {
				current.close();
			} catch (Exception ex) {
				// Log the error
				logger.error(ex);

				// Record the error and continue shutting down registered data
				// sources
				errorsFound = true;
			}
		}

		if (errorsFound) {
			throw new Exception("Error closing the Data Source registry");
		}
	}

	/**
	 * This method registers the ICE shutdown handler.
	 */
	protected void registerIceShutdownHandler() {
		// Register the shutdown handler
		IceBoxEventBroadcaster.get().subscribe("ICE Closing", this::handleIceShutdown);
	}

	/**
	 * This method will handle the ICE Shutdown request.
	 *
	 * @param eventName The event name (should be ICE Closing).
	 * @param data The shutdown event data (should be null).
	 */
	private void handleIceShutdown(String eventName, Object data) {
		try {
			this.close();
		} catch (Exception ex) {
			// close has already logged each failure at error level, so only the summary is logged
			// here and nothing is thrown back into the event broadcaster.
			logger.debug(ex);
		}
	}
}
