/*
 * Checks that licensing grants nothing when no licence can be had. The class setup starts an
 * IceAgentStandIn on a free port and replaces LoadConstants.LOAD_RESOURCE_BUNDLE with LoadState,
 * which names MainState as the main state bundle; MainState gives the agent's transport URL and
 * one connect attempt on top of the program's own settings. The swap must come before IceApp is
 * loaded, which the first test checks. The headless test runs performAuthorization and checks the
 * agent's logged warnings and the global configuration; the second drives Authorization directly
 * with refused licences and counts the failures reported through its callback. Teardown puts back
 * the load bundle and closes the agent.
 */
package net.lanmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalmedex.iceagent.api.IceAgent;
import com.dalmedex.iceagent.stub.IceAgentStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.licensing.AuthCallback;
import net.lanmerex.icelib.licensing.Authorization;
import net.lanmerex.icelib.licensing.AuthorizationResult;
import net.lanmerex.icelib.licensing.AuthorizedStatus;
import net.lanmerex.icelib.licensing.IceLicense;
import net.lanmerex.icelib.licensing.RegistrationParams;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Licensing: the program asks the licence agent for a licence and judges it. The agent is the
 * stand-in on a free loopback port, which refuses; the setting "iceagent.transportUrl" of the main
 * state bundle (where AuthorizationProxy reads it) points the client at it.
 */
public class AuthorizationProxyTest {

	private static IceAgentStandIn agent;
	private static ResourceBundle originalLoadBundle;

	/**
	 * The program's main state bundle with the agent settings of this test on top.
	 */
	public static class MainState extends ResourceBundle {
		/**
		 * Static and volatile so that startAgentStandIn can set it before the program builds this
		 * bundle; it is read on every lookup of the URL key.
		 */
		static volatile String transportUrl;
		private final ResourceBundle settings = ResourceBundle.getBundle("Property_Files.ice");

		@Override
		protected Object handleGetObject(String key) {
			if (key.equals("iceagent.transportUrl")) {
				return transportUrl;
			}
			// Limits the client to a single connect attempt, given as a String like the bundle's
			// other values.
			if (key.equals("iceagent.connection.max.connect.attempts")) {
				return "1";
			}
			// Returning null makes ResourceBundle.getObject try a parent and otherwise throw
			// MissingResourceException.
			return settings.containsKey(key) ? settings.getObject(key) : null;
		}

		@Override
		public Enumeration<String> getKeys() {
			// Collections.list builds a new ArrayList, so adding the two overridden keys leaves
			// the wrapped bundle unchanged.
			List<String> keys = Collections.list(settings.getKeys());
			keys.add("iceagent.transportUrl");
			keys.add("iceagent.connection.max.connect.attempts");
			return Collections.enumeration(keys);
		}
	}

	/**
	 * The load bundle naming MainState as the main state.
	 */
	private static class LoadState extends ResourceBundle {
		private final ResourceBundle load;

		LoadState(ResourceBundle load) {
			this.load = load;
		}

		@Override
		protected Object handleGetObject(String key) {
			// Only the main state's name is replaced; every other load setting comes from the
			// wrapped bundle.
			if (key.equals("Load.mainState")) {
				return MainState.class.getName();
			}
			return load.containsKey(key) ? load.getObject(key) : null;
		}

		@Override
		public Enumeration<String> getKeys() {
			// The keys are the wrapped bundle's alone; Load.mainState is answered whether or not
			// it is listed.
			return load.getKeys();
		}
	}

	@BeforeClass
	public static void startAgentStandIn() throws Exception {
		// Port 0 asks for a free port, and the URL is read back from the agent once it has one.
		agent = new IceAgentStandIn(0);
		MainState.transportUrl = agent.getTransportUrl();
		// Kept so stopAgentStandIn can put it back for later classes in the same JVM.
		originalLoadBundle = LoadConstants.LOAD_RESOURCE_BUNDLE;
		LoadConstants.LOAD_RESOURCE_BUNDLE = new LoadState(originalLoadBundle);
	}

	@AfterClass
	public static void stopAgentStandIn() throws Exception {
		LoadConstants.LOAD_RESOURCE_BUNDLE = originalLoadBundle;
		// Null if the constructor threw, and then there is nothing to close.
		if (agent != null) {
			agent.close();
		}
	}

	@Test
	public void headlessAuthorizationThroughTheAgentStandInIsRefusedAndEveryFeatureIsOff() {
		// If an earlier test in this JVM already loaded IceApp, the replaced load bundle never
		// reached it.
		assertTrue("IceApp must be first loaded by this test (run test classes in their own JVM)",
				IceApp.MAINSTATE_RESOURCE_BUNDLE instanceof MainState);

		final List<String> agentWarnings = new ArrayList<String>();
		// Gathers the messages logged under IceAgent's logger during authorization; it is removed
		// in finally so it does not outlive the call.
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				agentWarnings.add(event.getRenderedMessage());
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger(IceAgent.class).addAppender(appender);
		try {
			AuthorizationProxy.performAuthorization(new Properties());
		} finally {
			Logger.getLogger(IceAgent.class).removeAppender(appender);
		}

		assertTrue("the agent stand-in was asked and refused: " + agentWarnings,
				agentWarnings.toString().contains("no licence is available from this agent"));
		assertNull(AuthorizationProxy.getSessionIceLicense());
		assertSame(Authorization.AuthStatus.NO_LICENSE, IceBoxConfiguration.getAuthStatus());
		assertNull(IceBoxConfiguration.getKey());
		assertNull(IceBoxConfiguration.getExpiryDate());
		boolean[] bits = IceBoxConfiguration.getRegBits();
		assertNotNull(bits);
		// Each bit is checked through isRegistrationBitOn, not only by reading the array.
		for (int bit = 0; bit < bits.length; bit++) {
			assertFalse("feature bit " + bit, IceBoxConfiguration.isRegistrationBitOn(bit));
		}
		assertFalse(IceBoxConfiguration.isCADView());
		assertFalse(IceBoxConfiguration.isRendererEnabled());
	}

	@Test
	public void noIncompleteWrongVersionOrSignedLicenceIsAuthorized() {
		final List<String> reported = new ArrayList<String>();
		RegistrationParams params = new RegistrationParams();
		params.iceVersionNumber = "3.28.0.57";
		params.callback = new AuthCallback() {
			public void preShutDown() {
			}

			public void openSupportPanel() {
			}

			public void showLicenceAgreement() {
			}

			// Returns true, as if the report was sent, and records each call so the count at the
			// end matches the refusals reported.
			public boolean sendFailedAuthToServer(String name, String email, String company, String version) {
				reported.add(name);
				return true;
			}
		};
		Authorization auth = new Authorization(params);

		assertRefused(auth, null, Authorization.AuthStatus.NO_LICENSE);
		assertTrue("no licence, nothing to report", reported.isEmpty());

		// The last argument is null, so the licence is refused as incomplete.
		assertRefused(auth, new IceLicense("Ann", "ann@example.org", "Acme", "3.28", "K-1", null), Authorization.AuthStatus.INVALID);
		assertTrue(auth.getStatusMessage(), auth.getStatusMessage().contains("incomplete"));

		assertRefused(auth, new IceLicense("Ann", "ann@example.org", "Acme", "3.27", "K-1", "c2lnbmVk"), Authorization.AuthStatus.INVALID);
		assertTrue(auth.getStatusMessage(), auth.getStatusMessage().contains("3.27"));

		// Complete and with the matching version, yet refused with a message about the signature.
		assertRefused(auth, new IceLicense("Ann", "ann@example.org", "Acme", "3.28.0.57", "K-1", "c2lnbmVk"), Authorization.AuthStatus.INVALID);
		assertTrue(auth.getStatusMessage(), auth.getStatusMessage().contains("signature"));

		assertEquals("each refused licence is reported", 3, reported.size());
	}

	/**
	 * Checks a refusal: NOT_AUTHORIZED result, the expected status, no expiry date and every
	 * feature bit false.
	 */
	private static void assertRefused(Authorization auth, IceLicense license, Authorization.AuthStatus expected) {
		AuthorizationResult result = auth.authorize(license);
		assertSame(AuthorizedStatus.NOT_AUTHORIZED, result.getStatus());
		assertSame(expected, auth.getStatus());
		assertNull(auth.getExpiryDate());
		for (boolean bit : auth.getBits()) {
			assertFalse(bit);
		}
	}
}
