/*
 * Launches the local ICEagent process, then authorizes the session with a license fetched from it.
 * When a display is available and authorization fails, it shows a missing-license dialog and
 * closes the application; otherwise it stores the registration results. Its configuration lives in
 * static fields with defaults, and prepareAuthorization overwrites them from Properties before
 * trying the launch, so it should run before performAuth for those values to apply. performAuth
 * builds RegistrationParams, asks the agent for a license over a configured socket, passes the
 * license to Authorization and records the outcome in IceBoxConfiguration. The fetched license is
 * kept statically for getSessionIceLicense.
 */
package net.lanmerex;

import at.jta.Regor;

import com.dalmedex.iceagent.api.AgentConnectionParams;
import com.dalmedex.iceagent.api.IceAgent;
import com.dalmedex.iceagent.api.IceAgentAuthorizeTask;
import com.dalmedex.icebox.icecore.io.BasicLauncher;
import com.dalmedex.icebox.icecore.io.Launcher;
import com.dalmedex.icefileversioncontrol.messaging.ui.VersionControlMessageViewer;
import com.dalmedex.icefileversioncontrol.messaging.ui.authorization.MissingCatalogLicenseMessage;
import com.dalmedex.icefileversioncontrol.messaging.ui.authorization.MissingIceLicenseMessage;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.log.reporter.LogReporter;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.licensing.AuthCallback;
import net.lanmerex.icelib.licensing.Authorization;
import net.lanmerex.icelib.licensing.AuthorizationResult;
import net.lanmerex.icelib.licensing.AuthorizedStatus;
import net.lanmerex.icelib.licensing.ExpiredLicensesFinder;
import net.lanmerex.icelib.licensing.IceLicense;
import net.lanmerex.icelib.licensing.RegistrationParams;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.jni.WinRegUtils;

import org.apache.log4j.Logger;

/**
 * Serves as a proxy to authorization.
 * 
 */
public class AuthorizationProxy {
	/**
	 * Shared by all the static methods; the debug line in performAuth is also gated by
	 * authorizationAgentDebugVerbose.
	 */
	private static Logger logger = Logger.getLogger(AuthorizationProxy.class);

	//All properties which configure authorization have a namespace of "authorization."
	//All properties related to IceAgent launching ahve a namespace of "authorization.agent"
	private static final String AUTHORIZATION_AGENT_INSTALL_REGISTRY_KEYS_PROPERTY = "authorization.agent.InstallRegistryKeys";
	/**
	 * Each of these keys is looked up in the Properties given to prepareAuthorization; when a key
	 * is absent, its field keeps its current value, except the launch and contact flags, which
	 * reset to true.
	 */
	private static final String AUTHORIZATION_AGENT_INSTALL_REGISTRY_VALUE_NAME_PROPERTY = "authorization.agent.InstallRegistryValueName";
	private static final String AUTHORIZATION_AGENT_INSTALL_LOCATION_PROPERTY = "authorization.agent.InstallLocation";
	private static final String AUTHORIZATION_AGENT_EXECUTABLE_PROPERTY = "authorization.agent.Executable";
	private static final String AUTHORIZATION_LAUNCH_AGENT_PROPERTY = "authorization.agent.LaunchAgent";
	private static final String AUTHORIZATION_CONTACT_AGENT_PROPERTY = "authorization.agent.ContactAgent";
	private static final String AUTHORIZATION_AGENT_DEBUG_VERBOSE_PROPERTY = "authorization.agent.DebugVerbose";

	/**
	 * Two uninstall keys joined by a semicolon; prepareAuthorization splits on ';' and tries them
	 * in this order, so the Wow6432Node path is checked first in each hive.
	 */
	private static String authorizationAgentInstallRegistryKeys = "SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\{EB45E029-539B-46C2-AB3A-66C12488D883};" +
			"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\{EB45E029-539B-46C2-AB3A-66C12488D883}";
	private static String authorizationAgentInstallRegistryValueName = "InstallLocation";
	/**
	 * Empty means there is no fixed location, which sends prepareAuthorization to the registry
	 * lookup; a non-empty value skips the registry entirely, whether or not the file is there.
	 */
	private static String authorizationAgentLocation = "";
	/**
	 * Appended after a path separator to the resolved location to form the file to launch.
	 */
	private static String authorizationAgentExecutable = "ICEagent.exe";

	/**
	 * initializeAuthorizationFromProperties reapplies these defaults when their property is
	 * missing, except authorizationAgentDebugVerbose, which keeps its last value.
	 */
	private static boolean authorizationLaunchAgent = true;
	private static boolean authorizationContactAgent = true;
	private static boolean authorizationAgentDebugVerbose = false;

	/**
	 * The registry keys for the install of ICEagent, separated by semicolons.
	 */
	public static void setAuthorizationAgentInstallRegistryKeys(String authorizationAgentInstallRegistryKeys) {
		AuthorizationProxy.authorizationAgentInstallRegistryKeys = authorizationAgentInstallRegistryKeys;
	}
	/**
	 * The registry value name that will be read to retrieve the install location of ICEagent.
	 */
	public static void setAuthorizationAgentInstallRegistryValueName(String authorizationAgentInstallRegistryValueName) {
		AuthorizationProxy.authorizationAgentInstallRegistryValueName = authorizationAgentInstallRegistryValueName;
	}
	/**
	 * The hardcoded location of ICEagent. If this exists, it will be used before previously mentioned options.
	 */
	public static void setAuthorizationAgentLocation(String authorizationAgentLocation) {
		AuthorizationProxy.authorizationAgentLocation = authorizationAgentLocation;
	}
	/**
	 * THe name of the ICEagent executable.
	 */
	public static void setAuthorizationAgentExecutable(String authorizationAgentExecutable) {
		AuthorizationProxy.authorizationAgentExecutable = authorizationAgentExecutable;
	}

	/**
	 * prepareAuthorization, the only reader shown, resets this from its Properties before reading
	 * it, defaulting to true, so a value set here beforehand does not survive that call.
	 */
	public static void setAuthorizationLaunchAgent(boolean authorizationLaunchAgent) {
		AuthorizationProxy.authorizationLaunchAgent = authorizationLaunchAgent;
	}
	/**
	 * Also reset by each prepareAuthorization call; getLicenseFromAgent sees whatever value is in
	 * place after that call.
	 */
	public static void setAuthorizationContactAgent(boolean authorizationContactAgent) {
		AuthorizationProxy.authorizationContactAgent = authorizationContactAgent;
	}
	/**
	 * Read by getLicenseFromAgent; false makes it return null without contacting the agent.
	 */
	public static boolean isAuthorizationContactAgent(){
		return authorizationContactAgent;
	}

	/**
	 * Properties replace this only when the debug-verbose property is present, so a value set here
	 * survives a prepareAuthorization call that omits it.
	 */
	public static void setAuthorizationAgentDebugVerbose(boolean authorizationAgentDebugVerbose) {
		AuthorizationProxy.authorizationAgentDebugVerbose = authorizationAgentDebugVerbose;
	}
	public static boolean isAuthorizationAgentDebugVerbose(){
		return authorizationAgentDebugVerbose;
	}

	/**
	 * Fills a fresh RegistrationParams with the version, the support phone, licensee details from
	 * IceBoxConfiguration and display flags from IceBoxApp. It then attaches a callback through
	 * which authorization can trigger shutdown logging, the support panel, the licence agreement
	 * and the failed-authorization report.
	 */
	private static RegistrationParams getParams() {
		RegistrationParams params = new RegistrationParams();
		params.iceVersion = IceApp.getIceVersion();
		params.iceVersionNumber = IceApp.getIceVersion().getIceVersionNumber();
		params.iceSupportPhone = IceApp.ICE_SUPPORT_PHONE;
		params.licenseeName = IceBoxConfiguration.getName();
		params.licenseeEmail = IceBoxConfiguration.getEmail();
		params.licenseeCompany = IceBoxConfiguration.getCompany();

		params.displayAllSteel = IceBoxApp.DISPLAY_ALLSTEEL;
		params.displayKnoll = IceBoxApp.DISPLAY_KNOLL;
		params.displayPanduit = IceBoxApp.DISPLAY_PANDUIT;
		params.displayICD = IceBoxApp.DISPLAY_ICD;
		params.displayLANMEREX = IceBoxApp.DISPLAY_LANMEREX_PRODUCTS;
		params.display3Form = IceBoxApp.DISPLAY_THREE_FORM;
		params.displayDataCenters = IceBoxApp.DISPLAY_GENERIC_DATA_CENTER;
		params.displayWrightline = IceBoxApp.DISPLAY_WRIGHT_LINE;
		// Unlike the neighbouring constants, this value comes from a method call that is evaluated
		// on each getParams call.
		params.is3FormUS = IceBoxApp.displayThreeForm();
		params.displayICube = IceBoxApp.DISPLAY_ICUBE;

		params.callback = new AuthCallback() {
			public void preShutDown() {
				LogReporter.iceBoxShutdown(false);
			}

			public void openSupportPanel() {
				GuiUtilities.openSupportPanel(null);
			}

			public void showLicenceAgreement() {
				IceBoxMainPanel.showLicenceAgreement();
			}

			public boolean sendFailedAuthToServer(String name, String email, String company, String version) {
				// Returns LogReporter's result unchanged, so the caller learns whether the notice
				// was sent.
				return LogReporter.sendFailedAuthorizationNoticeToServer(name, email, company, version);
			}
		};
		return params;
	}

	/**
	 * Go through different steps to determine a path to open ICEagent.
	 *
	 * @return <code>true</code> if ICEagent was successfully launched or no launch was attempted.
	 */
	public static boolean prepareAuthorization(Properties props){
		// Runs first so that every field read below reflects props; a null props throws
		// NullPointerException at this point.
		initializeAuthorizationFromProperties(props);
		// When launching is disabled, the else branch returns true without any lookup, because
		// nothing was attempted.
		if (authorizationLaunchAgent) {
			String loc = authorizationAgentLocation;
			if (loc == null || loc.isEmpty()) {
				// With the default value this yields two keys, the Wow6432Node path and then the
				// plain path; a trailing ';' adds no entry, because split drops trailing empty
				// strings.
				String[] keys = authorizationAgentInstallRegistryKeys.split(";");
				for (String key : keys) {
					// The first HKEY_LOCAL_MACHINE key holding a non-empty value wins; a key that
					// exists but has an empty or missing value lets the loop try the next one.
					if (WinRegUtils.keyExists(Regor.HKEY_LOCAL_MACHINE, key)) {
						loc = WinRegUtils.readStringKeyValue(Regor.HKEY_LOCAL_MACHINE, key, authorizationAgentInstallRegistryValueName);
						if (loc != null && !loc.isEmpty()) {
							break;
						}
					}
				}
				// If pathway doesn't work, get from HKCU
				if (loc == null || loc.isEmpty()) {
					// Tries the same key list, in the same order, under HKEY_CURRENT_USER; this
					// runs only when no machine-wide key gave a location.
					for (String key : keys) {
						if (WinRegUtils.keyExists(Regor.HKEY_CURRENT_USER, key)) {
							loc = WinRegUtils.readStringKeyValue(Regor.HKEY_CURRENT_USER, key, authorizationAgentInstallRegistryValueName);
							if (loc != null && !loc.isEmpty()) {
								break;
							}
						}
					}
				}
			}

			if (loc != null && !loc.isEmpty()) {
				logger.trace("Attempting launch of agent...");
				// Example: a location of C:\Agent with the default executable gives
				// C:\Agent\ICEagent.exe on Windows; the File is built without checking that it
				// exists.
				File file = new File(loc + File.separatorChar + authorizationAgentExecutable);
				Launcher agentLauncher = new BasicLauncher(file);
				try {
					// A true result here only means launch() returned without an IOException; the
					// agent's readiness is not checked before returning.
					agentLauncher.launch();
					logger.trace("Launching agent purportedly successful.");
					return true;
				} catch (IOException e) {
					logger.error("Launching agent ran into an issue", e);
				}
			} else {
				logger.warn("Location of agent could not be found.");
			}
		}
		else{
			// Returning true lets callers treat a disabled launch the same way as a successful
			// one.
			logger.warn("No attempt was made to launch ICEagent.");
			return true;
		}
		// Reached when no location was found or when launch threw an IOException.
		return false;
	}

	/**
	 * This method will read properties that will configure the authorization components.
	 */
	private static void initializeAuthorizationFromProperties(Properties props) {
		// Each property overrides its field only when present; an empty string still counts as a
		// value, so an empty location property clears any fixed location and forces the registry
		// lookup.
		String keys = props.getProperty(AUTHORIZATION_AGENT_INSTALL_REGISTRY_KEYS_PROPERTY);
		if (keys != null) {
			AuthorizationProxy.setAuthorizationAgentInstallRegistryKeys(keys);
		}
		String valueName = props.getProperty(AUTHORIZATION_AGENT_INSTALL_REGISTRY_VALUE_NAME_PROPERTY);
		if (valueName != null) {
			AuthorizationProxy.setAuthorizationAgentInstallRegistryValueName(valueName);
		}
		String location = props.getProperty(AUTHORIZATION_AGENT_INSTALL_LOCATION_PROPERTY);
		if (location != null) {
			AuthorizationProxy.setAuthorizationAgentLocation(location);
		}
		String executable = props.getProperty(AUTHORIZATION_AGENT_EXECUTABLE_PROPERTY);
		if (executable != null) {
			AuthorizationProxy.setAuthorizationAgentExecutable(executable);
		}
		String launchAgent = props.getProperty(AUTHORIZATION_LAUNCH_AGENT_PROPERTY);
		if (launchAgent != null) {
			// Boolean.parseBoolean accepts only "true", ignoring case, so a value such as "yes" or
			// "1" disables launching.
			boolean isLaunchAgent = Boolean.parseBoolean(launchAgent);
			AuthorizationProxy.setAuthorizationLaunchAgent(isLaunchAgent);
		}
		else{
			//By default, attempt to launch ICEagent.
			AuthorizationProxy.setAuthorizationLaunchAgent(true);
		}
		// Unlike the two flags around it, a missing debug-verbose property leaves the previous
		// setting untouched.
		String contactAgent = props.getProperty(AUTHORIZATION_AGENT_DEBUG_VERBOSE_PROPERTY);
		if (contactAgent != null) {
			boolean isDebugVerbose = Boolean.parseBoolean(contactAgent);
			AuthorizationProxy.setAuthorizationAgentDebugVerbose(isDebugVerbose);
		}
		String useAgent = props.getProperty(AUTHORIZATION_CONTACT_AGENT_PROPERTY);
		if (useAgent != null) {
			boolean isContactAgent = Boolean.parseBoolean(useAgent);
			AuthorizationProxy.setAuthorizationContactAgent(isContactAgent);
		}
		else{
			//By default, ICE will contact ICEagent.
			AuthorizationProxy.setAuthorizationContactAgent(true);
		}
	}

	/**
	 * Runs authorization without the expired-key check.
	 */
	public static void performAuthorization() {
		performAuth(false, null);
	}

	public static void performAuthorization(Properties props) {
		performAuth(false, props);
	}

	/**
	 * The true flag makes a successful or headless run also look for expired license keys.
	 */
	public static void performAuthCheckExpiredKeys(Properties props) {
		performAuth(true, props);
	}

	//The session's license is stored for reference by other parts of ICE.
	private static IceLicense sessionIceLicense;
	/**
	 * When a display is present, this must be called off the event dispatch thread: a failed
	 * result leads to SwingUtilities.invokeAndWait, which throws an Error on that thread.
	 */
	public static void performAuth(boolean isAuthCheckExpiredKeys, Properties props) {
		logger.trace("Performing authorization.");
		RegistrationParams params = getParams();
		Authorization auth = new Authorization(params);
		// Assigned before authorize, so getSessionIceLicense returns it even when authorization
		// fails; it is null when agent contact is disabled or the agent returned no license.
		sessionIceLicense = getLicenseFromAgent();
		AuthorizationResult ar = auth.authorize(sessionIceLicense);

		//Want to get unauthorized / not headless only
		AuthorizedStatus statusCode = ar.getStatus();
		// A failing status leads to shutdown only when a display exists; in a headless run every
		// status falls through to the else branch, which still stores the registration values.
		if(!AuthorizedStatus.AUTHORIZED.equals(statusCode) && !GraphicsEnvironment.isHeadless()) {
			handleMissingLicenseShutdown(ar, statusCode);
		} else {
			// The same bits array goes to IceBoxConfiguration and, when requested, to
			// ExpiredLicensesFinder, so both work from one key state.
			final boolean[] keyValues = auth.getBits();

			IceBoxConfiguration.setRawRegistrationValues(auth.getName(),
					auth.getCompany(),
					auth.getEmail(),
					auth.getVersionNumber(),
					auth.getKey(),
					auth.getExpiryDate(),
					auth.getDaysBeforeExpiry(),
					keyValues, auth.getStatus(),
					auth.getStatusMessage()		//	return the message if any that came with the registration (license keys) resule.
			);

			// Reads the licensee details back from IceBoxConfiguration just after they were set
			// above, and takes the version number from params.
			if (isAuthCheckExpiredKeys) {
				ExpiredLicensesFinder.getLicenseKeysExpired(keyValues,
						IceBoxConfiguration.getName(),
						IceBoxConfiguration.getEmail(),
						IceBoxConfiguration.getCompany(),
						params.iceVersion.getIceVersionNumber());
			}
			// Logs at debug level only when verbose mode was turned on by a property or by the
			// setter.
			if(authorizationAgentDebugVerbose) {
				logger.debug("Finished performing authorization");
			}
		}
	}

	/**
	 * Chooses a catalog-specific or a generic license message, shows it on the event dispatch
	 * thread and then shuts the application down whether or not the dialog could be shown.
	 */
	private static void handleMissingLicenseShutdown(AuthorizationResult ar, AuthorizedStatus statusCode) {
		// Declared final so the anonymous Runnable below can capture it.
		final List messages = new ArrayList();
		if(AuthorizedStatus.CATALOGS_NOT_AUTHORIZED.equals(statusCode)) {
			List<String> missingCatalogs = new ArrayList<String>();
			Object result = ar.getResult();
			// If the result is not a String array, including when it is null, the message gets an
			// empty catalog list.
			if (result instanceof String[]){
				missingCatalogs = Arrays.asList((String[])result);
			}
			messages.add(new MissingCatalogLicenseMessage(missingCatalogs));
		} else {
			messages.add(new MissingIceLicenseMessage());
		}

		try{
			// invokeAndWait blocks this thread until run() returns, so performAuth does not
			// continue past this point before shutDown has been called.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					VersionControlMessageViewer messageViewer = new VersionControlMessageViewer(messages, 1);
					messageViewer.setCancelButtonText("Exit");
					messageViewer.setLocationRelativeTo(IceBoxApp.getAAppFrame());
					messageViewer.setVisible(true);

					IceBoxApp.shutDown();
				}
			});
		}
		catch(Exception e){
			// Reached on InterruptedException or on an exception thrown inside run() and wrapped
			// by invokeAndWait; it still shuts down, so a failed dialog does not leave the
			// unauthorized session running.
			logger.error("There was an error trying to display the missing license dialog. Going to close ICE down.");
			IceBoxApp.shutDown();
		}
	}

	/**
	 * Returns null without any network use when agent contact is disabled; otherwise it runs an
	 * authorize task for the current version, using connection settings from the main-state
	 * bundle.
	 */
	private static IceLicense getLicenseFromAgent() {
		IceLicense result = null;
		if(isAuthorizationContactAgent()) {
			AgentConnectionParams agentParams = new AgentConnectionParams();
			agentParams.setTransportUrl(IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE, "iceagent.transportUrl",
					"tls_socket:127.0.0.1:52561"));
			// A configured value that is not a number makes parseInt throw NumberFormatException,
			// which propagates out of performAuth.
			agentParams.setSocketConnectTimeout(Integer.parseInt(IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE,
					"iceagent.socket.connect.timeout", String.valueOf(15000))));
			agentParams.setVerificationTimeout(Integer.parseInt(IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE,
					"iceagent.connection.verification.timeout", String.valueOf(10000))));
			agentParams.setMaxConnectAttempts(Integer.parseInt(IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE,
					"iceagent.connection.max.connect.attempts", String.valueOf(3))));
			agentParams.setConnectRetryInterval(Long.parseLong(IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE,
					"iceagent.connection.connect.retry.interval", String.valueOf(1000L))));
			IceAgentAuthorizeTask authTask = new IceAgentAuthorizeTask(IceApp.getIceVersion().getIceVersionNumber());
			// The license is read only after performTask returns; a null result is logged and
			// passed on to Authorization unchanged.
			IceAgent.performTask(authTask, new AuthorizationProgressCallback(authTask), agentParams, authorizationAgentDebugVerbose);
			result = authTask.getLicense();
			if(result == null) {
				logger.warn("No license returned from ICEagent.");
			} else {
				logger.info("License returned from ICEagent.");
			}
		} else {
			logger.warn("ICEagent is not enabled for authorization");
		}
		return result;
	}

	/**
	 * Returns the ICE License used by the current session.
	 * @return an <code>IceLicense</code> object representing the license
	 * used for the current session.
	 */
	public static IceLicense getSessionIceLicense() {
		// Null until performAuth has run, and also after a run in which no license was obtained.
		return sessionIceLicense;
	}
}
