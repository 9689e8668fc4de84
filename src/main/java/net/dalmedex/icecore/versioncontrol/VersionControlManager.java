package net.dalmedex.icecore.versioncontrol;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import net.lanmerex.IceApp;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceVersionAdapter;
import net.dalmedex.installer.common.Version;
import net.dalmedex.test.cluster.FatalError;

import org.apache.log4j.Logger;

/**
 * Checks each installed application's version adapter against the running ICE version and the
 * dependency list ICE declares. All failures are collected first and then reported together.
 */
public class VersionControlManager {

	private static Logger logger = Logger.getLogger(VersionControlManager.class);

	public static final String ICE_APPLICATION_NAME = "ICE";

	/**
	 * Set by initializeInstalledApplicationRequirements. It stays null when the version control
	 * file is missing, and catalog checks are then skipped.
	 */
	private List<ApplicationVersionDependency> applicationDependencies;

	/**
	 * Dependencies must be loaded before the adapter loop, because
	 * checkInstalledApplicationAgainstIce reads applicationDependencies.
	 */
	public void validateApplicationVersions(PluginManager pluginManager) {

		logger.info("Validating plugin versions...");
		List<FailedVersionMessage> failuresToReport = new ArrayList<FailedVersionMessage>();

		// Get applications and their minimum version of ICE we need(via application name)
		initializeInstalledApplicationRequirements(failuresToReport);

		// Parse the ice version param
		Version iceVersionObject = getCurrentIceVersion();

		// Loop through each installed version adapter
		for (IceVersionAdapter iceVersionAdapter : PluginManager.getIceBoxMainPanelCustomizer().getIceVersionAdapters()) {

			// pulls values out of version adapter needed to check
			checkInstalledApplicationAgainstIce(iceVersionObject, iceVersionAdapter, failuresToReport);

		}

		// Loop through each installed version adapter
		for (IceVersionAdapter iceVersionAdapter : PluginManager.getIceBoxMainPanelCustomizer().getIceVersionAdapters()) {

			// let each adapter validate itself against all installed adapters
			iceVersionAdapter.validateInstalledIceApplication(
					PluginManager.getIceBoxMainPanelCustomizer().getIceVersionAdapters(),
					failuresToReport);

		}

		// If anything was found, generate a great big message and shutdown
		if (failuresToReport.size() > 0) {
			// Only reached when at least one failure was recorded. Otherwise validation just logs
			// completion.
			handleVersionControlShutdown(failuresToReport);
		}
		logger.info("Done validating plugin versions");
	}

	/**
	 * synchronized is needed because this.wait() must hold this object's monitor. Without it, wait
	 * throws IllegalMonitorStateException.
	 */
	protected synchronized void handleVersionControlShutdown(
			List<FailedVersionMessage> failuresToReport) {
		logger.error("Shutting down ICE based on incorrect plugin version configuration. See errors below");

		StringBuilder messages = new StringBuilder();

		for (FailedVersionMessage message : failuresToReport) {
			logger.error(message);
			// Messages are appended with no separator between them.
			messages.append(message);
		}

		/* Starup shutdown dialogs */
		if (!GraphicsEnvironment.isHeadless()) {
			// shutDown is true, and a null parent centres the dialog on the screen.
			VersionControlErrorDialog.createAndShowGui(VersionControlUtilities
					.findCommonRequiredVersions(failuresToReport), failuresToReport, true, null);
			try {
				// wait releases the monitor and returns only on notify or interrupt. An interrupt
				// is logged and the method returns.
				this.wait(); // block this thread while the dialog handles the shutdown
			} catch (InterruptedException e) {
				logger.error(e);
			}
		} else {
			// With no display the failures cannot be shown, so all messages are raised in one
			// error.
			throw new FatalError(messages.toString(), new IllegalStateException(messages.toString()));
		}
	}

	/**
	 * Returns the running ICE version without the "-dev" suffix.
	 */
	public static Version getCurrentIceVersion() {
		// For example "5.2.1-dev" becomes "5.2.1". Every occurrence of "-dev" is removed.
		return new Version(IceApp.getIceVersion().toString().replace("-dev", ""));
	}

	/**
	 * 
	 * Pull variables for version checks out of the adapter
	 * 
	 * @param iceVersionObject
	 *            ice version
	 * @param iceVersionAdapter
	 *            the version adapter of an installed application
	 * @param failedVersionMessages
	 *            container used to collect the failures found
	 */
	private void checkInstalledApplicationAgainstIce(Version iceVersionObject,
			IceVersionAdapter iceVersionAdapter,
			List<FailedVersionMessage> failedVersionMessages) {

		Version minimumIceVersion = iceVersionAdapter.getRequiredIceVersion();
		Version currentApplicationVersion = iceVersionAdapter.getCurrentVersion();
		String applicationName = iceVersionAdapter.getApplicationName();
		logger.info("Validating versioning for " + iceVersionAdapter.getApplicationName()
				+ " version " + currentApplicationVersion);
		// An adapter missing either version records one failure and skips both comparisons below.
		if (validVersionAdapter(minimumIceVersion, currentApplicationVersion, applicationName,
				failedVersionMessages)) {

			// Check is either application requires newer ice
			if (minimumIceVersion.compareTo(iceVersionObject) > 0) {
				failedVersionMessages.add(new FailedVersionMessage(iceVersionAdapter
						.getApplicationName(), iceVersionAdapter.getCurrentVersion(),
						ICE_APPLICATION_NAME, minimumIceVersion));
			}

			// Then check to see if it is outdated compared to the catalog
			Version version = applicationMeetsVersionRequirementFromIce(iceVersionAdapter
					.getApplicationName(), iceVersionAdapter.getCurrentVersion());
			// If outdated, a object is created and added to the collection to be parsed later
			if (version != null) {
				// Recorded with ICE as host and the catalog minimum as the version this
				// application needs.
				failedVersionMessages.add(new FailedVersionMessage(ICE_APPLICATION_NAME,
						iceVersionObject, iceVersionAdapter.getApplicationName(), version));
			}
		}
	}

	/**
	 * Checks to see if any of the values needed for the version check are null, if any of them are,
	 * a failed adpter message is created.
	 * 
	 * @param requiredIceVersion
	 *            version of ice required by the application
	 * @param currentVersion
	 *            current version of the application, preferably from a reliable source
	 * @param applicationName
	 *            name of the application the version details are needed for
	 * @param failedVersionMessages
	 *            collection of failures raised by the application guts
	 * @return true if successfully versioned, false otherwise
	 */
	public boolean validVersionAdapter(Version requiredIceVersion, Version currentVersion,
			String applicationName, List<FailedVersionMessage> failedVersionMessages) {

		// An adapter missing either version cannot be validated
		String errorMessage = null;
		// Only the first missing value is reported. The required ICE version is checked before the
		// current version.
		if (requiredIceVersion == null) {
			errorMessage = "ICE could not identify which version of ICE " + applicationName
					+ " requires";
		} else if (currentVersion == null) {
			errorMessage = "ICE could not identify the current version of " + applicationName;
		}

		// Record the failure, if any
		if (errorMessage != null) {
			FailedVersionMessage failedVersionMessage = new FailedVersionMessage(errorMessage);
			failedVersionMessage.setHostApplicationName(ICE_APPLICATION_NAME);
			failedVersionMessage.setRequiredApplicationVersionName(applicationName);
			failedVersionMessage.setRequiredVersionNeeded(new Version("99.99.99.99"));
			failedVersionMessages.add(failedVersionMessage);
		}

		return errorMessage == null;
	}

	/**
	 * Adds a failure for an application whose adapter does not report the ICE version it
	 * requires.
	 * 
	 * @param iceVersionAdapter
	 *            the adapter read from an installed application
	 * @param failedVersionMessages
	 *            collection of failures raised by the application guts
	 */
	protected void handleApplicationNotKnowingWhatIceItWants(IceVersionAdapter iceVersionAdapter,
			List<FailedVersionMessage> failedVersionMessages) {

		// Unlike validVersionAdapter, this sets no host, required application or required version
		// on the message.
		String errorMessage = "ICE could not identify which version of ICE"
				+ iceVersionAdapter.getApplicationName() + " "
				+ iceVersionAdapter.getCurrentVersion() + " requires";
		failedVersionMessages.add(new FailedVersionMessage(errorMessage));
	}

	/**
	 * looks up the catalog version of the application and checks it against the version of the
	 * current adapter
	 * 
	 * @param applicationName
	 *            application name
	 * @param currentApplicationVersion
	 *            version of the application
	 * @return null if the version is OK, otherwise a Version if its an issue
	 */
	private Version applicationMeetsVersionRequirementFromIce(String applicationName,
			Version currentApplicationVersion) {

		// Only check if we found the catalog
		if (applicationDependencies != null) {

			// The first entry with a matching name and both versions known decides the result.
			// Entries with a null version are skipped and the search continues. applicationName
			// must be non-null.
			for (ApplicationVersionDependency appDependency : applicationDependencies) {
				// check to see if the application from the catalog exists in the model versions
				if (applicationName.equals(appDependency.getName())) {

					Version catalogVersion = appDependency.getMinimumVersion();

					// Only compare when both versions are known
					if (catalogVersion != null && currentApplicationVersion != null) {

						// Catalog is newer means update, set the object
						if (catalogVersion.compareTo(currentApplicationVersion) > 0) {

							return catalogVersion;

						} else {
							return null;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Sets up the application dependencies declared for ICE.
	 * 
	 * @param failedVersionMessages
	 *            collection of failures raised by the application guts
	 */
	private void initializeInstalledApplicationRequirements(
			List<FailedVersionMessage> failedVersionMessages) {

		// Null means the version control file was not found. Only the second element of the pair
		// is used here.
		Pair data = VersionControlUtilities.getVersionDependenciesForICE();

		// Use the dependencies when the version control file was found
		if (data != null) {
			// Unchecked cast: the second element must be a list of ApplicationVersionDependency.
			applicationDependencies = (List<ApplicationVersionDependency>) data.second;
			// Otherwise report the missing file
		} else {

			// The missing file is reported as a failure, so validation still ends in the shutdown
			// path.
			FailedVersionMessage failedVersionMessage = new FailedVersionMessage(
					"ICE could not find its verson.control.xml file");
			failedVersionMessage.setHostApplicationName(ICE_APPLICATION_NAME);
			failedVersionMessage.setRequiredApplicationVersionName(ICE_APPLICATION_NAME);
			failedVersionMessage.setRequiredVersionNeeded(new Version("99.99.99.99"));
			failedVersionMessages.add(failedVersionMessage);

		}
	}
}
