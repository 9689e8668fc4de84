package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.versioncontrol.ApplicationVersionDependency;
import net.dalmedex.icecore.versioncontrol.FailedVersionMessage;
import net.dalmedex.icecore.versioncontrol.VersionControlUtilities;
import net.dalmedex.installer.common.Version;

import org.apache.log4j.Logger;

/**
 * Adapter to handle versioning when parts go in and out of the app
 */
public abstract class IceVersionAdapter {

  /**
   * Generalized constructor. Children are required to pass in the plug-ins application name to retrieve
   * its dependencies for review.
   * 
   * @param appName plug-in application name
   */
  public IceVersionAdapter(String appName) {
    applicationName = appName;
    // The display name starts equal to appName until setDisplayName changes it.
    displayName = appName;

    new Pair<Version, List<ApplicationVersionDependency>>();
    // Dependencies are read once here; nothing in this class changes requiredIceVersion or
    // applicationDependencies afterwards.
    Pair<Version, List<ApplicationVersionDependency>> dependencies = VersionControlUtilities.getVersionDependencies(appName);
    requiredIceVersion = dependencies.first;
    applicationDependencies = dependencies.second; // all the dependency info related to applicationName

  }


  public IceVersionAdapter(String appName, String... codes) {
    this(appName);

    // Only this constructor creates the set, so duplicate codes collapse. With the one-argument
    // constructor it stays null.
    manufacturerDataCodes = new HashSet();

    for (String code : codes) {
      manufacturerDataCodes.add(code);
    }
  }

  private static Logger logger = Logger.getLogger(IceVersionAdapter.class);

  private String applicationName; // same as plug-in application name

  public String getApplicationName() {
    return applicationName;
  }


  private String displayName; // can be pretty
  private String releaseName;

  public String getDisplayName() {
    return displayName;
  }


  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }


  private Version currentVersion;

  public Version getCurrentVersion() {
    if (currentVersion == null) {
      // Looked up on first use and cached. A null result is looked up again on the next call.
      currentVersion = VersionControlUtilities.findVersionForPlugin(applicationName);
    }

    return currentVersion;
  }


  public String getReleaseName() {
    // Same lazy caching as getCurrentVersion.
    if (releaseName == null) {
      releaseName = VersionControlUtilities.findReleaseNameForPlugin(applicationName);
    }

    return releaseName;
  }


  private Version requiredIceVersion;

  public Version getRequiredIceVersion() {
    return requiredIceVersion;
  }


  private List<ApplicationVersionDependency> applicationDependencies; // all the version dependency info

  private Set<String> manufacturerDataCodes;


  /**
   * False for a null code, or when no data codes were given at construction.
   */
  public boolean containsManufacturerDataCode(String code) {
    if (manufacturerDataCodes != null && code != null) {
      return manufacturerDataCodes.contains(code);
    }
    else {
      return false;
    }
  }


  /**
   * Checks this plug-in's dependencies and collects the failure messages.
   */
  public final void validateInstalledIceApplication(Collection<IceVersionAdapter> pluginsToCheckFor,
      List<FailedVersionMessage> warningDialogs) {

    // verify this plug-in's dependencies
    for (ApplicationVersionDependency applicationVersionDependency : applicationDependencies) {
      // This local shadows the field: it is the dependency's name, while getApplicationName() is
      // this plug-in's own name.
      String applicationName = applicationVersionDependency.getName();
      Version version = applicationVersionDependency.getMinimumVersion();
      boolean failOnError = applicationVersionDependency.isRequired();

      Version curVersion = getCurrentVersion();

      // Whether a failure is fatal comes from the dependency being marked required. Failures go
      // into warningDialogs.
      VersionControlUtilities.checkForRequiredVersion(applicationName, version, getApplicationName(),
          curVersion, pluginsToCheckFor, warningDialogs, failOnError, true);
    }

    // verify this plug-in's version is supported
    if (isVersionSupported() != null) {
      warningDialogs.addAll(isVersionSupported());
    }
  }


  /**
   * @return a list of messages to display if versions are not supported
   */
  public List<FailedVersionMessage> isVersionSupported() {
    // Default adds no messages. Subclasses override this to report unsupported versions.
    return new ArrayList<FailedVersionMessage>();
  }


  public boolean isRequiredDependency() {
    return false;
  }


  public boolean ignoreSaveLoadDependency() {
    return false;
  }
}
