package com.dalmedex.icebox.icecore.io.data.cache;

import com.dalmedex.database.commons.Database;
import com.dalmedex.icebox.icecore.io.db.BaseDBStatementLessor;
import com.dalmedex.icebox.icecore.io.db.DBStatementLessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Collections;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Organizes cache file instances within the cache directory for the database
 * loader. This way, the database loader can have a distinct instance for each
 * version of the data. The manager keeps track of the available, current and
 * updating instances in a configuration file.
 */
public class DataCacheDbInstanceManager implements AutoCloseable {

	// Names of the configuration properties
	private static final String AVAILABLE_INSTANCES_PROPERTY_NAME = "available";
	/**
	 * The configuration file holds four keys: a comma-separated, sorted list of available
	 * instances, the current and the updating instance names, and the last update time. Keys that
	 * are missing read back as null.
	 */
	private static final String CURRENT_INSTANCE_PROPERTY_NAME = "current";
	private static final String UPDATING_INSTANCE_PROPERTY_NAME = "updating";
	private static final String LAST_UPDATED_PROPERTY_NAME = "last.updated";

	// Prefix for the cache instance DB
	private static final String DEFAULT_INSTANCE_NAME_PREFIX = "data_";

	/**
	 * Character used to separate multiple list items in string representation.
	 */
	private static final String LIST_SEPARATOR = ",";

	/**
	 * Logger for this class.
	 */
	private static final Logger logger = LogManager.getLogger(DataCacheDbInstanceManager.class);

	/**
	 * A formatter that will be used for outputting/parsing {@link LocalDateTime}
	 * instances.
	 */
	private static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);

	/**
	 * The directory that the cache will use for storing different instances of the data
	 * cache.
	 */
	private final File cacheDirectory;


	/**
	 * Configuration properties file for this cache file manager.
	 */
	private final File cacheConfigFile;

	/**
	 * The database that will be used for loading the data from the data cache.
	 */
	private final Database database;

	/**
	 * The list of all data cache file names that are available within the cache
	 * directory for this data cache file manager (as per the configuration
	 * file).
	 */
	private Set<String> availableInstanceFileNames;

	/**
	 * The name of the current data cache file instance (used to load data from
	 * the current version).
	 */
	private String currentInstanceFileName;

	/**
	 * The name of the updating data cache file file instance (used to load data
	 * for the next/updating version).
	 */
	private String updatingInstanceFileName;

	/**
	 * The timestamp of the latest update to the data.
	 */
	private LocalDateTime lastUpdatedDate;

	/**
	 * Statement lessor for DB statements on the current instance.
	 */
	private DBStatementLessor currentDbStatementLessor;

	/**
	 * Statement lessor for DB statements on the updating instance.
	 */
	private DBStatementLessor updatingDbStatementLessor;

	/**
	 * Default constructor (subclasses should explicitly invoke this constructor
	 * from their constructor).
	 *
	 * @param cacheDirectory The directory that the cache will use for storing
	 * different instances of the data cache (required).
	 * @param cacheConfigFile The file that contains the configuration of the
	 * file cache.
	 * @param database The main database used to store and access the data.
	 */
	public DataCacheDbInstanceManager(File cacheDirectory, File cacheConfigFile, Database database) {

		// Validate arguments
		Objects.requireNonNull(cacheDirectory, "The cache directory parameter must not be null");
		Objects.requireNonNull(cacheConfigFile, "The cache config file parameter must not be null");
		Objects.requireNonNull(database, "The database parameter should not be null");

		// The fields must be set before load runs, because load reads cacheConfigFile and the
		// lessors capture the database.
		this.cacheDirectory = cacheDirectory;
		this.cacheConfigFile = cacheConfigFile;
		this.database = database;

		// Load initial configuration from the config file
		this.load();

		// Create statement loaders for current instance and  instance to be
		// updated
		this.currentDbStatementLessor = new BaseDBStatementLessor(() -> {
			// The supplier runs whenever the lessor needs a path, so after reset it follows the
			// current name. With no current instance it yields a null path.
			return this.getFilePath(this.getCurrentInstanceFile());
		}, this.database);

		// Same for the updating instance. The extra true argument is passed only to this lessor.
		this.updatingDbStatementLessor = new BaseDBStatementLessor(() -> {
			return this.getFilePath(this.getUpdatingInstanceFile());
		}, this.database, true);
	}

	/**
	 * This method will load the configuration from the configuration properties
	 * file.
	 */
	private void load() {

		// Initialize internal state
		this.availableInstanceFileNames = new TreeSet<>();
		// Defaults that remain when the file is absent, is not a file, or cannot be read: empty
		// names, no date and no instances.
		this.currentInstanceFileName = "";
		this.updatingInstanceFileName = "";
		this.lastUpdatedDate = null;

		// Return if the configuration file does not exist or is not a file
		if (!this.cacheConfigFile.exists() || !this.cacheConfigFile.isFile()) {
			return;
		}

		// Create a properties instance and load the configuration file
		Properties props = new Properties();
		try (InputStream propertyFile = new FileInputStream(this.cacheConfigFile);) {

			// Load the properties from the configuration file
			props.load(propertyFile);

			// Retrieve property values for further validation and processing
			// Populate the set of available cache instances from the list
			String availableVersionsString = props.getProperty(AVAILABLE_INSTANCES_PROPERTY_NAME);
			// populateAvailableVersions clears the set first, so a missing key leaves it empty.
			populateAvailableVersions(availableVersionsString);

			// Populate the current and updating cache instances
			this.currentInstanceFileName = props.getProperty(CURRENT_INSTANCE_PROPERTY_NAME);
			// getProperty returns null for an absent key, so these names may be null rather than
			// "". The file getters test them with StringUtils.isEmpty, which treats both the same.
			this.updatingInstanceFileName = props.getProperty(UPDATING_INSTANCE_PROPERTY_NAME);

			// Retrieve the last updated date (it should contain text, but it can
			// be empty)
			String lastUpdatedDateString = props.getProperty(LAST_UPDATED_PROPERTY_NAME);

			// Process last updated date only if not null and not empty
			if (lastUpdatedDateString != null && !lastUpdatedDateString.isEmpty()) {
				// The localized MEDIUM format follows the default locale, so the saved text parses
				// only under a locale with the same format. A mismatch throws
				// DateTimeParseException, which is not caught by the IOException handler.
				this.lastUpdatedDate = LocalDateTime.parse(lastUpdatedDateString, dateTimeFormatter);
			} else {
				this.lastUpdatedDate = null;
			}
		} catch (IOException ex) {

			// Log the exception
			logger.error("Failed to load the data cache instance configuration from the file: " + this.cacheConfigFile, ex);
		}
	}

	/**
	 * This method will save the current settings of this cache file manager to
	 * the configuration file.
	 */
	private void save() {

		// Initialize the properties
		Properties props = new Properties();

		// Only insert the list of available versions if there are versions that
		// have been recorded
		if (this.availableInstanceFileNames != null && !this.availableInstanceFileNames.isEmpty()) {

			// Set the list of available versions
			props.put(AVAILABLE_INSTANCES_PROPERTY_NAME, String.join(LIST_SEPARATOR, this.availableInstanceFileNames));
		}

		// Insert the current data cache file instance only if not empty
		if (!StringUtils.isEmpty(this.currentInstanceFileName)) {
			// The whole file is rewritten on each save. Empty names are left out rather than
			// written blank, so load reads them back as null.
			props.put(CURRENT_INSTANCE_PROPERTY_NAME, this.currentInstanceFileName);
		}

		// Insert the updating data cache file instance only if not empty
		if (!StringUtils.isEmpty(this.updatingInstanceFileName)) {
			props.put(UPDATING_INSTANCE_PROPERTY_NAME, this.updatingInstanceFileName);
		}

		// Insert the last updated timestamp only if a valid value is set
		if (this.lastUpdatedDate != null) {
			// Formatted with the same formatter that load parses with. A null date drops the key
			// entirely.
			props.put(LAST_UPDATED_PROPERTY_NAME, this.lastUpdatedDate.format(dateTimeFormatter));
		}

		// Create the properties file and save it
		try (OutputStream out = new FileOutputStream(this.cacheConfigFile);) {

			// Write out the properties
			props.store(out, "Cache instances configuration. Automatically generated by ICEBox.");
		} catch (IOException ex) {

			// Log the exception
			logger.error("Failed saving cache instances configuration to the file: " + cacheConfigFile, ex);
		}
	}

	/**
	 * This method returns the list of cache file instances that are available in
	 * the configuration.
	 *
	 * @return The list of data cache file instances that are available for this data
	 * source.
	 */
	public Set<String> getAvailableInstances() {
		// A read-only view of the live set, so it also shows instances added later by
		// promoteUpdatingInstance.
		return Collections.unmodifiableSet(this.availableInstanceFileNames);
	}

	/**
	 * May be null or "" when no current instance is configured.
	 */
	public String getCurrentInstance() {
		return this.currentInstanceFileName;
	}

	/**
	 * This method sets the current data cache file instance for this manager.
	 *
	 * <p>
	 * This method will also save the changes to the configuration file.
	 * </p>
	 *
	 * @param instance The name of the data cache file instance to set as current (it must be
	 * listed among the available instances).
	 *
	 * @throws DataCacheException Thrown if the provided data cache file instance
	 * is not available.
	 */
	public void setCurrentInstance(String instance) throws DataCacheException {

		// Throw an exception if the specified data cache instance is not available
		if (!this.availableInstanceFileNames.contains(instance)) {
			// Checked before anything changes, so an unknown name leaves the configuration and the
			// database untouched.
			throw new DataCacheException("The data cache version '" + instance + "' is not available.");
		}

		// Set the new version and save the configuration
		this.currentInstanceFileName = instance;
		// Order matters: save the name, shut the database down, then reset the lessor so that its
		// next use opens the new instance path instead of the old one.
		this.save();

		// Shutdown the current database and clear local cache for data source
		// statement lessor (so that it is recreated based on the new current
		// version)
		this.database.shutDown();
		this.currentDbStatementLessor.reset();
	}

	/**
	 * This method returns the cache file instance that corresponds to the {@link #currentInstanceFileName}
	 * .
	 *
	 * @return The current cache file instance (null if none is configured).
	 */
	public File getCurrentInstanceFile() {

		// Return null if the current cache data file instance is not set/not valid
		if (StringUtils.isEmpty(this.currentInstanceFileName)) {
			// Also reached when the name was absent from the configuration file.
			return null;
		}

		return new File(this.cacheDirectory, this.currentInstanceFileName);
	}

	/**
	 * This method returns the cache file instance that corresponds to the
	 * {@link #updatingInstanceFileName}.
	 *
	 * @return The updating cache file instance (null if none is configured).
	 */
	public File getUpdatingInstanceFile() {

		// Return null if the updating cache file instance is not set/not valid
		if (StringUtils.isEmpty(this.updatingInstanceFileName)) {
			return null;
		}

		// Return the updating cache file instance
		return new File(this.cacheDirectory, this.updatingInstanceFileName);
	}

	/**
	 * Use this method to set the update instance to be the new current data cache file
	 * instance.
	 *
	 * <p>
	 * The list of available/current instances will be updated and a cleanup
	 * operation will be performed thereafter.
	 * </p>
	 */
	public void promoteUpdatingInstance() {

		// Update the current and available instances to be the instance that
		// is currently being updated and clear the updating instance name
		this.availableInstanceFileNames.add(this.updatingInstanceFileName);
		// The previous current instance stays in the available set. Only trimAvailableInstances
		// may drop it.
		this.currentInstanceFileName = this.updatingInstanceFileName;
		// Set to null, which save omits and getUpdatingInstanceFile reports as no instance.
		this.updatingInstanceFileName = null;

		// Save and trim old configurations if needed
		this.save();
		this.database.shutDown();
		this.currentDbStatementLessor.reset();
		// The hook runs after the new state is saved, so it sees the promoted instance as both
		// current and available.
		this.trimAvailableInstances();

		// Reset the updating statement lessor (it no longer has a configured
		// updating instance)
		this.updatingDbStatementLessor.reset();
	}

	/**
	 * This method will create an instance of the cache database that will be
	 * updated during a version update operation.
	 *
	 * <p>
	 * This method will also clean up any previous instance that may exist from
	 * an unsuccessful update operation.
	 * </p>
	 *
	 * @return The cache file corresponding to the updating data cache file instance.
	 */
	public File createUpdatingInstance() {

		// Attempt to clean up the existing updating instance (just in case a
		// previous update failed)
		this.cleanUpUpdatingInstance();

		// Generate and set the updating cache file instance name
		this.updatingInstanceFileName = this.generateInstanceName();
		// The name is recorded before anything is written into the instance. If an update fails,
		// the next createUpdatingInstance finds the name and removes the leftover files.
		this.save();

		// Reset the updating statement lessor so it picks up the new updating
		// cache instance
		this.updatingDbStatementLessor.reset();

		// Return a handle for the new updating data cache file instance
		return new File(this.cacheDirectory, this.updatingInstanceFileName);
	}

	/**
	 * Use this method to cleanup any data cache file instance that can remain from an
	 * unsuccessful update operation.
	 */
	public void cleanUpUpdatingInstance() {

		// If no updating cache instance is configured, return immediately.
		if (StringUtils.isEmpty(this.updatingInstanceFileName)) {
			// With no name recorded nothing is deleted; instance files not named in the
			// configuration are never found here.
			return;
		}

		// Remember the updating cache instance name so its files can be
		// cleaned up
		String oldUpdatingInstanceFileName = this.updatingInstanceFileName;

		// Clear the names of the updating instances and update the
		// configuration
		this.updatingInstanceFileName = null;

		// The configuration forgets the instance before its files are deleted. A failed delete
		// therefore leaves unreferenced files, not a configuration pointing at a missing instance.
		this.save();

		// Reset the updating cache instance loader (it no longer has a
		// configured data cache file instance)
		this.updatingDbStatementLessor.reset();

		// Clean up the abandoned updating cache instance
		this.cleanUpInstance(oldUpdatingInstanceFileName);
	}

	/**
	 * This method allows subtypes to implement data cache file instance trimming
	 * criteria to free up some disk space. The manager will call this method at
	 * the end of a successful data cache file instance update cycle. The manager
	 * will take care of configuration settings and only available instances
	 * will need to be dealt with.
	 */
	protected void trimAvailableInstances() {
		/* Leave this as a stub by default */
	}

	/**
	 * Use this message to determine the date/time of the latest update.
	 *
	 * @return The latest update date/time.
	 */
	public LocalDateTime getLastUpdatedDate() {
		// Null when no update time was saved or the configuration file did not exist.
		return this.lastUpdatedDate;
	}

	/**
	 * Use this method to set the latest update date/time.
	 *
	 * @param latestUpdateDate The latest update date/time to set.
	 */
	public void setLastUpdatedDate(LocalDateTime latestUpdateDate) {

		// Update internal state
		this.lastUpdatedDate = latestUpdateDate;

		// Save the configuration
		this.save();
	}

	/**
	 * This method removes the specified data cache file instance from the file
	 * system.
	 *
	 * @param instanceFileName The target instance file name.
	 */
	protected void cleanUpInstance(String instanceFileName) {

		// Do not attempt to remove/clean up empty data cache file instances (return
		// immediately)
		if (StringUtils.isEmpty(instanceFileName)) {
			// An empty name would resolve to the cache directory itself, which would then be
			// deleted as a whole.
			return;
		}

		// Get a handle for the specified instance file name
		File instanceFile = new File(this.cacheDirectory, instanceFileName);

		// Delete the instance from the file system only if it actually exists
		if (instanceFile.exists()) {

			// Directories are removed together with all their contents. Only
			// FileUtils.deleteDirectory throws IOException; File.delete signals failure through
			// its boolean result.
			try {

				// Delete the instance/target file or path
				if (instanceFile.isDirectory()) {

					// Remove the directory and all of its contents
					FileUtils.deleteDirectory(instanceFile);
				} else {

					// Delete the file
					instanceFile.delete();
				}
			} catch (IOException ex) {

				// Log the exception
				logger.error("Error cleaning up the cache instance: " + instanceFile, ex);
			}
		}
	}

	/**
	 * Use this method to generate a unique data cache file instance name (as the path
	 * name for the data cache file instance).
	 *
	 * @return A unique path name for a new instance of the data cache file.
	 */
	protected String generateInstanceName() {

		// Create a timestamp to be used by the file scheme
		DateTimeFormatter instanceTimestampFormatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
		// Names have one-second resolution, so two calls within the same second produce the same
		// name.
		LocalDateTime instanceTimestamp = LocalDateTime.now();

		// The prefix plus yyyyMMdd_HHmmss sorts by creation time, so the TreeSet lists older
		// instances first.
		return DEFAULT_INSTANCE_NAME_PREFIX + instanceTimestamp.format(instanceTimestampFormatter);
	}

	/**
	 * This method provides access to the default database statement lessor for
	 * the current version of the data set.
	 *
	 * @return The statement lessor.
	 */
	public DBStatementLessor getCurrentInstanceStatementLessor() {
		return this.currentDbStatementLessor;
	}

	/**
	 * This method provides access to the second/updating database statement
	 * lessor.
	 *
	 * @return The statement lessor.
	 */
	public DBStatementLessor getUpdatingDbStatementLessor() {
		return this.updatingDbStatementLessor;
	}

	/**
	 * This method will parse the provided version string and populate the list
	 * of available cache instances to correspond to the instances contained in the
	 * version string.
	 *
	 * @param availableInstances The available versions string that will be used
	 * to populate the list of available cache instances (this method will clear
	 * any existing entries and it will handle null strings by clearing the list
	 * of available versions).
	 */
	private void populateAvailableVersions(String availableInstances) {

		// Clear any existing configured instances
		this.availableInstanceFileNames.clear();

		// Return immediately if the list of available versions is null
		if (availableInstances == null) {
			// The set was already cleared above, so a null list leaves no instances.
			return;
		}

		// Split the specified list of available versions (comma separated) for
		// validation and processing
		String[] instancesArray = availableInstances.split(LIST_SEPARATOR);

		// Process each element in the list (add it only if it is not empty)
		for (String instance : instancesArray) {

			// Each item is trimmed and blanks are dropped, so " a, ,b," becomes {a, b}. The
			// TreeSet also removes duplicates and sorts the names.
			if (instance != null) {

				// We need to trim the values in case they were separated by
				// only the list separator
				String sanitizedInstance = instance.trim();

				// Add the sanitized instance only if it is not empty
				if (!sanitizedInstance.isEmpty()) {
					this.availableInstanceFileNames.add(sanitizedInstance);
				}
			}
		}
	}

	/**
	 * This method returns the absolute path name for the specified file (it is a
	 * convenience method).
	 *
	 * @param file The target data cache file handle.
	 *
	 * @return The path name for the specified file.
	 */
	private String getFilePath(File file) {

		if (file == null) {
			// Lets the lessor suppliers pass null through when no instance is configured.
			return null;
		}

		return file.getAbsolutePath();
	}

	@Override
	public void close() {
		// Only shuts the shared database down. The instance files and the configuration stay as
		// they are.
		this.database.shutDown();
	}

	/**
	 * This method returns the filename of the current instance.
	 *
	 * @return The current instance file name.
	 */
	protected final String getCurrentInstanceFileName() {
		// Final, so subclass trimming code always reads the stored field value, which may be null
		// or "".
		return this.currentInstanceFileName;
	}
}
